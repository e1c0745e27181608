/*
 * The app-lifecycle listeners that AppLifecycleObserver tells of the app's events.
 */
package com.evrevia.olelo.lifecycle.listeners

import common.AppLifecycleListener
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/**
 * Installed in the singleton component, so these listeners join one app-wide set of
 * AppLifecycleListener, together with ConnectionServiceListenerModule's listener.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class ListenersModule {
    @Binds
    @IntoSet
    abstract fun apiRequests(listener: ApiRequestsAppLifecycleListener): AppLifecycleListener

    /**
     * Binds the Linphone listener into that set.
     */
    @Binds
    @IntoSet
    abstract fun linphone(listener: LinphoneAppLifecycleListener): AppLifecycleListener

    /**
     * Binds the restrictions listener into that set.
     */
    @Binds
    @IntoSet
    abstract fun restrictions(listener: RestrictionsLifecycleListener): AppLifecycleListener
}
