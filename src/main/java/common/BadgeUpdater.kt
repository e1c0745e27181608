package common

import android.content.Context
import android.content.Intent

/**
 * Sets the number on the app's launcher icon, through the badge-count broadcast that launchers
 * with icon badges listen for.
 */
object BadgeUpdater {
    @JvmStatic
    fun applyCount(context: Context, count: Int) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        context.sendBroadcast(
            Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.packageName)
                .putExtra("badge_count_class_name", launcher.className)
        )
    }
}
