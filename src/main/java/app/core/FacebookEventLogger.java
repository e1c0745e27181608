package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the older call screen's ad-attribution events with their value. With no ad network's SDK
 * in the app they go to the app's analytics, the value under "value".
 */
public final class FacebookEventLogger {
    private final FirebaseAnalytics analytics;

    private FacebookEventLogger(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public static FacebookEventLogger getInstance(Context context) {
        return new FacebookEventLogger(context.getApplicationContext());
    }

    public void logEvent(String name, Bundle parameters) {
        analytics.logEvent(name, parameters);
    }

    public void logEventWithValue(String name, double value, Bundle parameters) {
        Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        event.putDouble("value", value);
        analytics.logEvent(name, event);
    }
}
