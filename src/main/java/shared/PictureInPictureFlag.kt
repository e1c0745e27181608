/*
 * Whether the connected-call screen may shrink into picture-in-picture: the device supports it,
 * the user allows it, and whether the screen is in picture-in-picture now.
 */
package shared

import android.content.Context
import android.content.pm.PackageManager
import common.AppPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PictureInPictureFlag @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appPreferences: AppPreferences,
) {
    /** Set by the in-call screen as it enters and leaves picture-in-picture. */
    @Volatile
    var isPipActive: Boolean = false

    val isAvailable: Boolean
        get() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    val isEnabled: Boolean
        get() = appPreferences.getBoolean(KEY_USE_PIP, true, AppPreferences.DEFAULT_TABLE)

    private companion object {
        const val KEY_USE_PIP = "use_picture_in_picture"
    }
}
