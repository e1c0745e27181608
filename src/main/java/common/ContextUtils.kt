package common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

object ContextUtils {
    /** The activity a context belongs to, unwrapping context wrappers; null when there is none. */
    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    /** Phones (smallest width under 600dp) keep portrait; larger screens follow the user's rotation. */
    @JvmStatic
    fun shouldLockPortrait(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < 600
}
