/*
 * Stand-in for the AppsFlyer SDK's entry point (the SDK is not served): keeps the dev key, the
 * conversion listener and the consent the app sets, and writes each in-app event to the device log
 * instead of sending it. Conversion data comes only from the attribution service, which the stand-in
 * does not have: start reports that no conversion data could be had (onConversionDataFail), and a
 * missing or placeholder ("YOUR_...") dev key is refused there as the service would refuse it.
 * No network.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerConsent consent;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        AppsFlyerConversionListener listener;
        String key;
        synchronized (this) {
            if (devKey == null || started) {
                return;
            }
            started = true;
            listener = conversionListener;
            key = devKey;
        }
        Log.i(TAG, "started with consent " + consent);
        if (listener != null) {
            if (key.trim().isEmpty() || key.startsWith("YOUR_")) {
                listener.onConversionDataFail("dev key is missing or not valid");
            } else {
                listener.onConversionDataFail("no attribution service reachable");
            }
        }
    }

    public synchronized void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }
}
