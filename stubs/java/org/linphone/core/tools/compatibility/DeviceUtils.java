/* Stand-in for the Linphone SDK's tools.compatibility.DeviceUtils: asks Android about the app's power restrictions (no network, no audio). */
package org.linphone.core.tools.compatibility;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The app's standby bucket (UsageStatsManager.STANDBY_BUCKET_*); 0 before Android 9. */
    public static int getAppStandbyBucket(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        return usageStats != null ? usageStats.getAppStandbyBucket() : 0;
    }

    /** Whether the user restricted the app's background work (Android 9+). */
    public static boolean isAppUserRestricted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ActivityManager activities = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activities != null && activities.isBackgroundRestricted();
    }
}
