/*
 * Stand-in for the Amazon A3L messaging SDK's receiver base: a BroadcastReceiver that hands the A3L
 * registration and message broadcasts to onNewToken and onMessageReceived. No push service.
 */
package com.amazon.A3L.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class A3LMessagingService extends BroadcastReceiver {
    private static final String ACTION_REGISTRATION = "com.amazon.A3L.messaging.intent.REGISTRATION";
    private static final String ACTION_MESSAGE = "com.amazon.A3L.messaging.intent.MESSAGE";
    private static final String EXTRA_TOKEN = "deviceId";

    public abstract void onMessageReceived(Context context, RemoteMessage message);

    public abstract void onNewToken(Context context, String token);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onNewToken(context, intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessageReceived(context, RemoteMessage.createRemoteMessage(intent));
        }
    }
}
