/*
 * Foreground service of the special-use type, started by LinphoneAppLifecycleListener when
 * keep-alive mode is on. It registers itself with ServiceRegistry from onCreate to onDestroy and
 * enters the foreground on each start command with a notification that NotificationsManager builds
 * once. If startForeground throws, the failure is logged as a warning for the Android 12+
 * background-start restriction or as an error otherwise, and the service stops itself. A system
 * timeout routes a stop for KEEP_ALIVE through ServiceRegistry.
 */
package com.evrevia.olelo.lifecycle.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import common.ForegroundExceptions
import androidx.core.app.ServiceCompat as ForegroundServiceStarter
import app.core.Logger
import common.ServiceRegistry
import org.linphone.notifications.NotificationsManager

@AndroidEntryPoint(Service::class)
class KeepAliveService : Hilt_KeepAliveService() {

    companion object {
        private const val ONGOING_NOTIFICATION_ID = 1
    }

    @Inject
    lateinit var notificationsManager: NotificationsManager

    /**
     * Built on first use in onStartCommand, after Hilt has injected notificationsManager during
     * onCreate; every later start reuses the same Notification.
     */
    val notificationLazy = lazy { notificationsManager.getServiceNotification() }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.i("[keepAliveService] Created")
        ServiceRegistry.registerKeepAliveService(this)
    }

    override fun onDestroy() {
        Logger.i("[keepAliveService] onDestroy")
        super.onDestroy()
        // Unregistered after super.onDestroy, so the registry still points at this instance while
        // the base teardown runs.
        ServiceRegistry.registerKeepAliveService(null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i("[keepAliveService] onStartCommand. intent=$intent")

        try {
            ForegroundServiceStarter.startForeground(
                this,
                ONGOING_NOTIFICATION_ID,
                getForegroundNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
            )
        } catch (e: Exception) {
            // The SDK check limits the restriction test to Android 12 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ForegroundExceptions.isBackgroundStartRestriction(e)
            ) {
                Logger.w(e, "[keepAliveService] Cannot start foreground service - app may be in background")
            } else {
                Logger.e(e, "[keepAliveService] Failed to start foreground service")
            }
            // Stops the service when it could not go foreground.
            stopSelf()
        }
        // There is no automatic restart after the system kills the service, unless start intents
        // are pending.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger.i("[keepAliveService] Task removed, doing nothing")
        super.onTaskRemoved(rootIntent)
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        Logger.i("[keepAliveService] onTimeout($startId, $fgsType)")
        ServiceRegistry.stop(AppServiceType.KEEP_ALIVE)
    }

    private fun getForegroundNotification(): Notification = notificationLazy.value
}
