/*
 * Static helpers for call permissions. requiredPermissions builds the list for the running Android
 * version, onActivityStarted asks the given activity for those not yet granted, and the has*
 * methods check single permissions. Nothing is cached; each call reads the current grants.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions a call screen needs, asked for when one starts.
 */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    /** Asks for the call permissions the app does not hold yet. */
    public static void onActivityStarted(Activity activity) {
        // On Android 13 with only RECORD_AUDIO granted, missing becomes READ_PHONE_STATE and
        // POST_NOTIFICATIONS.
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        // With everything granted, nothing is logged and no dialog is shown.
        if (!missing.isEmpty()) {
            Logger.info("[Permission] %s asks for %s", activity.getClass().getSimpleName(), missing);
            // Uses request code 0; the answer goes to the activity's onRequestPermissionsResult,
            // which this class does not read.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 0);
        }
    }

    public static List<String> requiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions do not
        // ask for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissions;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /** Whether the app may post notifications (granted at install before Android 13). */
    public static boolean hasNotificationPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || isGranted(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean hasMicrophonePermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    /** Whether the app may reach Bluetooth devices (BLUETOOTH_CONNECT from Android 12). */
    public static boolean hasBluetoothPermission(Context context) {
        return CallPendingIntents.hasPermission(context);
    }

    private static boolean isGranted(Context context, String permission) {
        // A permission counts only when granted; a denial and a request not yet answered look the
        // same here.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
