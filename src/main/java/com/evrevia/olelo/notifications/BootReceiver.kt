/*
 * Starts the keep-alive service when the device finishes booting and only logs when this app's
 * package is replaced; any other action is ignored.
 */
package com.evrevia.olelo.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evrevia.olelo.lifecycle.service.AppServiceType
import app.core.Logger
import common.ServiceRegistry as ServiceLauncher

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // String?.equals with ignoreCase returns false for a null action, so an intent without an
        // action falls through both branches.
        if (intent.action.equals("android.intent.action.BOOT_COMPLETED", ignoreCase = true)) {
            Logger.i("[Boot Receiver] Device boot completed")
            ServiceLauncher.start(context, AppServiceType.KEEP_ALIVE)
        } else if (intent.action.equals("android.intent.action.MY_PACKAGE_REPLACED", ignoreCase = true))
            Logger.i("[Boot Receiver] App has been updated")
    }

    companion object
}
