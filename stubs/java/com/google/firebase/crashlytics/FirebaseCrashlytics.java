/*
 * Stand-in for the Firebase Crashlytics SDK's entry point (firebase-crashlytics is not served): keeps
 * the collection switch and the custom keys reports carry, and writes each recorded non-fatal
 * exception to the device log instead of uploading it. No network.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled = true;
    private final Map<String, String> customKeys = new ConcurrentHashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** A null throwable is ignored; anything else is recorded on the device whatever the switch says. */
    public void recordException(Throwable throwable) {
        if (throwable != null) {
            Log.w(TAG, "non-fatal recorded (upload " + (collectionEnabled ? "on" : "off") + ", keys " + customKeys + ")", throwable);
        }
    }

    /** The key's value goes with every report recorded from now on. */
    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
