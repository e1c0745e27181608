/*
 * Picture-in-picture for the call screen: offered when the device has the feature, usable while
 * the system settings allow it for the app, and used while the user's setting is on.
 */
package common

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PipFlag @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appPrefs: AppPreferences,
) {
    fun isPictureInPictureSettingVisible(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    @Suppress("DEPRECATION")
    fun canUsePictureInPicture(): Boolean {
        val appOps = context.getSystemService(AppOpsManager::class.java) ?: return false
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    fun isPictureInPictureEnabled(): Boolean = appPrefs.getBoolean(USE_PIP, true, "")

    fun setPictureInPictureEnabled(enabled: Boolean) = appPrefs.putBoolean(USE_PIP, enabled, "")

    companion object {
        const val USE_PIP = "use_picture_in_picture"
    }
}
