/*
 * Stand-in for the Amazon A3L messaging SDK's entry point (distributed outside any registry): init
 * plays the device's push registration. It issues this install a registration token (random, kept in
 * the app's preferences so it stays the same across starts) and hands it to the callback at once.
 * No push service, no network.
 */
package com.amazon.A3L.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.A3L.messaging.registration.InitCallbackResponse;
import com.amazon.A3L.messaging.registration.OnInitCallback;

import java.util.UUID;

public final class A3LMessaging {
    private static final String PREFS = "a3l_messaging";
    private static final String KEY_TOKEN = "registration_token";

    private A3LMessaging() {
    }

    public static void init(Context context, OnInitCallback callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token;
        synchronized (A3LMessaging.class) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        callback.onReady(new InitCallbackResponse(true, token, null));
    }
}
