/*
 * Foreground service of the data-sync type. It registers itself with ServiceRegistry for its
 * lifetime and, on each start command, tries to enter the foreground with a notification that
 * NotificationsManager builds once. A failed startForeground is logged, as a warning when it
 * matches the Android 12+ background-start restriction and as an error otherwise, and the service
 * then stops itself. When the system calls onTimeout, the service asks ServiceRegistry to stop the
 * DATA_SYNC service.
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
class DataSyncService : Hilt_DataSyncService() {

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
        Logger.i("[dataSyncService] Created")
        ServiceRegistry.registerDataSyncService(this)
    }

    override fun onDestroy() {
        Logger.i("[dataSyncService] onDestroy")
        super.onDestroy()
        // Unregistered after super.onDestroy, so the registry still points at this instance while
        // the base teardown runs.
        ServiceRegistry.registerDataSyncService(null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i("[dataSyncService] onStartCommand. intent=$intent")

        try {
            ForegroundServiceStarter.startForeground(
                this,
                ONGOING_NOTIFICATION_ID,
                getForegroundNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } catch (e: Exception) {
            // The SDK check limits the restriction test to Android 12 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ForegroundExceptions.isBackgroundStartRestriction(e)
            ) {
                Logger.w(e, "[dataSyncService] Cannot start foreground service - app may be in background")
            } else {
                Logger.e(e, "[dataSyncService] Failed to start foreground service")
            }
            // Stops the service when it could not go foreground.
            stopSelf()
        }
        // There is no automatic restart after the system kills the service, unless start intents
        // are pending.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger.i("[dataSyncService] Task removed, doing nothing")
        super.onTaskRemoved(rootIntent)
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        Logger.i("[dataSyncService] onTimeout($startId, $fgsType)")
        ServiceRegistry.stop(AppServiceType.DATA_SYNC)
    }

    private fun getForegroundNotification(): Notification = notificationLazy.value
}
