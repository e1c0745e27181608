package app.core;

import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

/**
 * Names of the platform's app standby buckets, for the log; Do Not Disturb access and the fragment
 * transitions of the older screens.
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

    /** Whether the user let the app read the Do Not Disturb policy. */
    public static boolean hasDndAccess(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return manager != null && manager.isNotificationPolicyAccessGranted();
    }

    /** Animated transactions fade the fragments; others change without a transition. */
    public static void configureTransaction(FragmentTransaction transaction, boolean animated) {
        transaction.setTransition(animated ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE);
    }
}
