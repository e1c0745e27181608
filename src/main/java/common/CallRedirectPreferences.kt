/*
 * Whether calls placed from the phone's own dialler go through the app: that is the case while the
 * app holds the system's call redirection role (Android 10 and later), which the user grants.
 */
package common

import android.app.role.RoleManager
import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class CallRedirectPreferences @Inject constructor(@ApplicationContext private val context: Context) {
    fun useAppForCallRedirection(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            context.getSystemService(RoleManager::class.java)?.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION) == true
}
