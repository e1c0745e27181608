/*
 * Maps each AppServiceType to one of three service classes and starts that class as a foreground
 * service. It keeps the live instances in a map, and every method that reads or writes the map
 * locks on the object. DATA_SYNC and CONNECTING_CALL both map to DataSyncService, so isRunning
 * gives the same answer for either type, and stop on either ends the same instance.
 */
package common

import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.core.Logger
import com.evrevia.olelo.lifecycle.service.AppServiceType
import com.evrevia.olelo.lifecycle.service.ConnectedCallService
import com.evrevia.olelo.lifecycle.service.DataSyncService
import com.evrevia.olelo.lifecycle.service.KeepAliveService

/**
 * Starts the app's foreground services by type and keeps the running instance of each, which the
 * services register from onCreate to onDestroy, so that stop can end it.
 */
object ServiceRegistry {
    /**
     * Holds one instance per class: registering again for a class replaces the earlier instance,
     * and null removes it.
     */
    private val running = HashMap<Class<out Service>, Service>()

    private fun serviceClass(type: AppServiceType): Class<out Service> = when (type) {
        AppServiceType.KEEP_ALIVE -> KeepAliveService::class.java
        AppServiceType.DATA_SYNC, AppServiceType.CONNECTING_CALL -> DataSyncService::class.java
        AppServiceType.CONNECTED_CALL -> ConnectedCallService::class.java
    }

    @Synchronized
    private fun register(serviceClass: Class<out Service>, service: Service?) {
        if (service == null) running.remove(serviceClass) else running[serviceClass] = service
    }

    fun registerKeepAliveService(service: KeepAliveService?) = register(KeepAliveService::class.java, service)

    fun registerDataSyncService(service: DataSyncService?) = register(DataSyncService::class.java, service)

    fun registerConnectedCallService(service: ConnectedCallService?) = register(ConnectedCallService::class.java, service)

    @Synchronized
    fun isRunning(type: AppServiceType): Boolean = running.containsKey(serviceClass(type))

    fun start(context: Context, type: AppServiceType) {
        Logger.i("[services] starting $type")
        // The map changes only when the service calls its register function. Until then, isRunning
        // is still false for this type and stop does nothing.
        ContextCompat.startForegroundService(context, Intent(context, serviceClass(type)))
    }

    @Synchronized
    fun stop(type: AppServiceType) {
        Logger.i("[services] stopping $type")
        running[serviceClass(type)]?.stopSelf()
    }
}
