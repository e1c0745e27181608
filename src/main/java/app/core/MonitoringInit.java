package app.core;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Starts analytics monitoring: Firebase Analytics begins collecting for the app once its instance
 * is made.
 */
public final class MonitoringInit {
    public static final MonitoringInit INSTANCE = new MonitoringInit();

    public final void init(Context context) {
        FirebaseAnalytics.getInstance(context.getApplicationContext());
        Logger.INSTANCE.info("[analytics] monitoring started");
    }
}
