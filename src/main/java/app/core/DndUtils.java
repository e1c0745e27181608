package app.core;

import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

import org.linphone.core.Address;

/**
 * Names of the platform's app standby buckets, for the log; Do Not Disturb access, whether a call
 * rings through Do Not Disturb, and the fragment transitions of the older screens.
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

    /**
     * Whether an incoming call from the address may ring under the user's Do Not Disturb setting:
     * DND is off, or it lets priority interruptions through and the caller is a contact.
     */
    public static boolean canRingThroughDnd(Context context, Address address) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return true;
        }
        switch (manager.getCurrentInterruptionFilter()) {
            case NotificationManager.INTERRUPTION_FILTER_NONE:
            case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                return false;
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                return ContactsManager.getInstance().findContact(address) != null;
            default:
                return true;
        }
    }

    /** Animated transactions fade the fragments; others change without a transition. */
    public static void configureTransaction(FragmentTransaction transaction, boolean animated) {
        transaction.setTransition(animated ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE);
    }
}
