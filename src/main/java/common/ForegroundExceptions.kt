package common

import android.app.ForegroundServiceStartNotAllowedException
import android.os.Build

/**
 * Tells the exception that Android 12+ throws when a foreground service is started while the app
 * is in the background.
 */
object ForegroundExceptions {
    fun isBackgroundStartRestriction(e: Exception): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e is ForegroundServiceStartNotAllowedException
}
