/*
 * Stand-in for the Firebase Analytics SDK's entry point (firebase-analytics is not served): keeps the
 * user id, user properties, collection switch and consent that the app sets, and writes each logged
 * event to the device log instead of sending it. No network.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private String userId;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Events are dropped while collection is switched off, as the app asks. */
    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, "event " + name + " " + params + " user=" + userId + " properties=" + userProperties);
        }
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setConsent(Map<ConsentType, ConsentStatus> settings) {
        consent.putAll(settings);
        Log.i(TAG, "consent " + consent);
    }

    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    public static final class Event {
        public static final String PURCHASE = "purchase";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";

        private Event() {
        }
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
        public static final String QUANTITY = "quantity";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";

        private Param() {
        }
    }
}
