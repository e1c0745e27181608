/*
 * A started-only service that promotes itself to the foreground so the process stays alive.
 * onCreate stores the running instance in a static field and onDestroy clears it, which lets
 * stopService reach it from anywhere. Each onStartCommand calls startForeground with a
 * notification built once, on first use, by the injected NotificationManagerHelper. The service
 * returns the sticky start mode.
 */
package com.evrevia.olelo.lifecycle;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;

import app.core.Logger;
import app.core.NotificationManagerHelper;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import javax.inject.Inject;

public final class OleloKeepAliveService extends Hilt_OleloKeepAliveService {

    /**
     * Non-null only between onCreate and onDestroy. stopRunningService uses it to find the live
     * service.
     */
    public static OleloKeepAliveService instance;
    public static final Companion Companion = new Companion();
    /**
     * Built lazily because notificationsManager is injected only when onCreate runs. The first use
     * is in onStartCommand, after injection, and later starts reuse the same Notification.
     */
    public final Lazy notificationLazy = LazyKt.lazy(new Function0<Notification>() {
        @Override
        public final Notification invoke() {
            return OleloKeepAliveService.this.getNotificationsManager().getServiceNotification();
        }
    });
    @Inject
    public NotificationManagerHelper notificationsManager;

    public static final class Companion {
        public Companion() {
        }

        /**
         * Does nothing when no instance is registered, meaning the service is not running.
         */
        public final void stopRunningService() {
            OleloKeepAliveService service = OleloKeepAliveService.getInstance();
            if (service != null) {
                service.stopSelf();
            }
        }
    }

    public final Notification getNotification() {
        return (Notification)this.notificationLazy.getValue();
    }

    public static final OleloKeepAliveService getInstance() {
        return OleloKeepAliveService.instance;
    }

    public static final void stopService() {
        OleloKeepAliveService.Companion.stopRunningService();
    }

    public final NotificationManagerHelper getNotificationsManager() {
        return this.notificationsManager;
    }

    /**
     * Returning null means clients cannot bind; the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.Companion.logInfo("[service] Created");
        OleloKeepAliveService.instance = this;
    }

    @Override
    public void onDestroy() {
        Logger.Companion.logInfo("[service] Destroying");
        OleloKeepAliveService.instance = null;
        super.onDestroy();
    }

    /**
     * Every start re-enters the foreground with id 1; startForeground needs a non-zero id. The
     * returned 1 is START_STICKY, so the system may recreate the service after killing it,
     * possibly with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int n, int n1) {
        super.onStartCommand(intent, n, n1);
        Logger.Companion.logInfo("[service] onStartCommand. intent=%s", intent);
        this.startForeground(1, this.getNotification());
        return 1;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        Logger.Companion.logInfo("[service] onTaskRemoved");
    }
}
