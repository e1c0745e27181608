/*
 * Stand-in for the Pendo SDK's entry point (the SDK is not served): setup checks the app key as the
 * service would (a missing or placeholder "YOUR_..." key fails init through the callback), sessions
 * keep the visitor and its data, and tracked events and screen changes of the registered navigation
 * controller are recorded in the device log while a session runs. It shows no guides. No network.
 */
package sdk.pendo.io;

import android.content.Context;
import android.util.Log;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavHostController;

import java.util.Map;

public final class Pendo {
    private static final String TAG = "Pendo";
    private static final NavController.OnDestinationChangedListener SCREEN_RECORDER = Pendo::recordScreen;

    private static boolean initialized;
    private static boolean debugMode;
    private static boolean guidesPaused;
    private static String visitorId;
    private static String accountId;
    private static NavHostController navController;

    private Pendo() {
    }

    public static void setup(Context context, String appKey, PendoOptions options, PendoPhasesCallbackInterface callback) {
        callback.onInitStarted();
        if (appKey == null || appKey.trim().isEmpty() || appKey.startsWith("YOUR_")) {
            Log.w(TAG, "init failed: the app key is missing or not valid");
            callback.onInitFailed();
            return;
        }
        synchronized (Pendo.class) {
            initialized = true;
        }
        callback.onInitComplete();
    }

    public static void setDebugMode(boolean enabled) {
        synchronized (Pendo.class) {
            debugMode = enabled;
        }
    }

    public static synchronized void startSession(String visitor, String account, Map<String, Object> visitorData,
                                                 Map<String, Object> accountData) {
        if (!initialized) {
            Log.w(TAG, "session not started: Pendo is not set up");
            return;
        }
        visitorId = visitor;
        accountId = account;
        Log.i(TAG, "session started for visitor " + visitor + " " + visitorData + ", account " + account + " " + accountData);
    }

    public static synchronized String getVisitorId() {
        return visitorId;
    }

    public static synchronized void track(String event, Map<String, Object> properties) {
        if (initialized && visitorId != null) {
            Log.i(TAG, "track " + event + " " + properties + (debugMode ? " (debug)" : ""));
        }
    }

    public static synchronized void pauseGuides(boolean dismissGuides) {
        guidesPaused = true;
    }

    public static synchronized void setComposeNavigationController(NavHostController controller) {
        if (controller == navController) {
            return;
        }
        if (navController != null) {
            navController.removeOnDestinationChangedListener(SCREEN_RECORDER);
        }
        navController = controller;
        if (controller != null) {
            controller.addOnDestinationChangedListener(SCREEN_RECORDER);
        }
    }

    private static synchronized void recordScreen(NavController controller, NavDestination destination, android.os.Bundle args) {
        if (initialized && visitorId != null) {
            Log.i(TAG, "screen " + destination.getRoute() + (guidesPaused ? " (guides paused)" : ""));
        }
    }

    /** The options the app passes to setup; it sets none. */
    public static final class PendoOptions {
        public PendoOptions() {
        }

        public static final class Builder {
            public PendoOptions build() {
                return new PendoOptions();
            }
        }
    }
}
