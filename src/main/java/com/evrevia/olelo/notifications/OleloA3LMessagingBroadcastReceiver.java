/*
 * Receives A3L messaging broadcasts and forwards each one to OleloA3LMessagingService. onReceive
 * copies the broadcast's action and extras into a service intent, logs which kind arrived and
 * starts the service, so token and message handling happen there; the onMessageReceived and
 * onNewToken callbacks only check their arguments for null.
 */
package com.evrevia.olelo.notifications;

import android.content.Context;
import android.content.Intent;

import com.amazon.A3L.messaging.A3LMessagingService;
import com.amazon.A3L.messaging.RemoteMessage;

import app.core.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class OleloA3LMessagingBroadcastReceiver extends A3LMessagingService {

    @Override
    public void onMessageReceived(Context ceontext, RemoteMessage message) {
        Intrinsics.checkNotNullParameter(ceontext, "ceontext");
    }

    @Override
    public void onNewToken(Context context, String token) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The service branches on the copied action, so it must match the broadcast exactly.
        Intent service = new Intent(context, OleloA3LMessagingService.class);
        service.setAction(intent.getAction());
        service.putExtras(intent);
        if (Intrinsics.areEqual("com.amazon.A3L.messaging.intent.REGISTRATION", intent.getAction())) {
            Logger.Companion.info("[Push Notification] A3LBR onNewToken");
        } else if (Intrinsics.areEqual("com.amazon.A3L.messaging.intent.MESSAGE", intent.getAction())) {
            Logger.Companion.info("[Push Notification] A3LBroadcastReceiver onMessageReceived");
        } else {
            Logger.Companion.info("[Push Notification] A3LBroadcastReceiver should never get here according to our intent filter");
        }

        // Started for every action, including ones the log marks as unexpected.
        context.startService(service);
    }
}
