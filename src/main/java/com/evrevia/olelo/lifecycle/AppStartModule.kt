/*
 * The application's own bindings: the app-lifecycle listeners and the worker creators (each area
 * adds its own into these two), the analytics singleton, WorkManager, ConnectivityManager, and
 * the creators of the monitor workers.
 */
package com.evrevia.olelo.lifecycle

import android.content.Context
import android.net.ConnectivityManager
import androidx.work.WorkManager
import app.core.AppAnalytics
import app.core.AppWorkerFactory
import app.core.MemoryMonitor
import com.evrevia.olelo.appconfig.AppStatsTracker
import common.AppLifecycleListener
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.Multibinds
import dagger.multibindings.StringKey
import javax.inject.Provider
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AppStartModule {
    @Multibinds
    abstract fun appLifecycleListeners(): Set<AppLifecycleListener>

    @Multibinds
    abstract fun workerCreators(): Map<String, AppWorkerFactory.Creator>

    companion object {
        // Not scoped, but every call returns the same INSTANCE.
        @Provides
        fun appAnalytics(): AppAnalytics = AppAnalytics.INSTANCE

        @Provides
        @Singleton
        fun workManager(@ApplicationContext context: Context): WorkManager = WorkManager.getInstance(context)

        // Not scoped, so each injection calls getSystemService again.
        @Provides
        fun connectivityManager(@ApplicationContext context: Context): ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // The Provider delays building the tracker until a worker is created, not when the map is
        // built. The key string must match the worker's class name exactly.
        @Provides
        @IntoMap
        @StringKey("com.evrevia.olelo.lifecycle.AppStatsMonitorWorker")
        fun appStatsMonitorWorker(tracker: Provider<AppStatsTracker>) =
            AppWorkerFactory.Creator { context, params -> AppStatsMonitorWorker(context, params, tracker.get()) }

        // The monitor is likewise fetched only when the worker is created.
        @Provides
        @IntoMap
        @StringKey("com.evrevia.olelo.lifecycle.MemoryMonitorWorker")
        fun memoryMonitorWorker(monitor: Provider<MemoryMonitor>) =
            AppWorkerFactory.Creator { context, params -> MemoryMonitorWorker(context, params, monitor.get()) }
    }
}
