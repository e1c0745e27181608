package common

import android.app.usage.UsageStatsManager
import android.content.Context
import app.core.DndUtils

/**
 * The app's current standby bucket by name (ACTIVE, WORKING_SET, ...).
 */
object StandbyBucketUtils {
    fun getStandbyBucket(context: Context): String {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        return DndUtils.standbyBucketName(manager.appStandbyBucket)
    }
}
