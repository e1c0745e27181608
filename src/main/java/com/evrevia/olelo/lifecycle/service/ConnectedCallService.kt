/*
 * Foreground service for a connected call. It registers itself with ServiceRegistry for as long as
 * it exists and tries to enter the foreground on each start command. If startForeground throws,
 * the failure is logged as a warning when it is the Android 12+ background-start restriction and
 * as an error otherwise, and the service stops itself either way. A system timeout stops it
 * through ServiceRegistry under the CONNECTED_CALL type.
 */
package com.evrevia.olelo.lifecycle.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import common.ForegroundExceptions
import androidx.core.app.ServiceCompat as ForegroundServiceStarter
import app.core.Logger
import common.ServiceRegistry
import javax.inject.Inject
import org.linphone.notifications.NotificationsManager

/**
 * Foreground service that runs while a call is connected.
 */
@AndroidEntryPoint(Service::class)
class ConnectedCallService : Hilt_ConnectedCallService() {
    @Inject
    lateinit var notificationsManager: NotificationsManager

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        Logger.i("[connectedCallService] Created")
        // The registration is cleared in onDestroy before super, so the registry's reference
        // matches the service's lifetime.
        ServiceRegistry.registerConnectedCallService(this)
    }

    override fun onDestroy() {
        Logger.i("[connectedCallService] Destroying")
        ServiceRegistry.registerConnectedCallService(null)

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Logger.i("[connectedCallService] onStartCommand. intent=$intent")

        try {
            ForegroundServiceStarter.startForeground(
                this,
                1,
                getForegroundNotification(),
                // phone call and microphone foreground service types
                132,
            )
        } catch (e: Exception) {
            // The SDK check limits the restriction test to Android 12 and later, where that
            // restriction exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ForegroundExceptions.isBackgroundStartRestriction(e)
            ) {
                Logger.w(e, "[connectedCallService] Cannot start foreground service - app may be in background")
            } else {
                Logger.e(e, "[connectedCallService] Failed to start foreground service")
            }
            // Stops a service that could not become foreground instead of leaving it running.
            stopSelf()
        }

        // The system does not recreate the service after killing it unless start intents are
        // pending.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Logger.i("[connectedCallService] onTaskRemoved")
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        Logger.i("[connectedCallService] onTimeout($startId, $fgsType)")

        // Stops the service through the registry under its CONNECTED_CALL type.
        ServiceRegistry.stop(AppServiceType.CONNECTED_CALL)
    }

    private fun getForegroundNotification() = notificationsManager.getServiceNotification()

    companion object
}
