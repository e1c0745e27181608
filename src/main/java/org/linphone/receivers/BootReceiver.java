/*
 * Starts the keep-alive service after a device reboot or an app update; both broadcasts take the
 * same path through startKeepAliveService, and any other action is ignored without a log.
 */
package org.linphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrevia.olelo.lifecycle.OleloKeepAliveService;

import app.core.Logger;
import app.core.CallPendingIntents;

/**
 * The sole purpose of this class is to ensure that OleloKeepAliveService is started when the device is restarted or
 * is updated.
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Builds an explicit intent: the class set on it picks the service, while ACTION_MAIN is only
     * carried along as its action.
     */
    public final void startKeepAliveService(Context ctx) {
        Intent intentToLaunch = new Intent(Intent.ACTION_MAIN);
        intentToLaunch.setClass(ctx, OleloKeepAliveService.class);
        CallPendingIntents.startService(ctx, intentToLaunch);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // A null action is logged and dropped, so the equals checks below never run on null.
        if (action == null) {
            Logger.warning("[Boot Receiver] null action received. ignoring.");
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.info("[Boot Receiver] device has been rebooted");
            startKeepAliveService(ctx);
        } else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Logger.info("[Boot Receiver] App has been updated");
            startKeepAliveService(ctx);
        }
    }
}
