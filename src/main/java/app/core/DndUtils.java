package app.core;

import android.app.usage.UsageStatsManager;

/**
 * Names of the platform's app standby buckets, for the log.
 */
public final class DndUtils {
    private DndUtils() {
    }

    public static String standbyBucketName(int bucket) {
        switch (bucket) {
            case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                return "ACTIVE";
            case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                return "WORKING_SET";
            case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                return "FREQUENT";
            case UsageStatsManager.STANDBY_BUCKET_RARE:
                return "RARE";
            case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
                return "RESTRICTED";
            default:
                return String.valueOf(bucket);
        }
    }
}
