/*
 * The app-lifecycle listener of the platform calling stack, told of the app's events with the
 * others.
 */
package com.evrevia.olelo.lifecycle.listeners

import common.AppLifecycleListener
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

@Module
@InstallIn(SingletonComponent::class)
abstract class ConnectionServiceListenerModule {
    @Binds
    @IntoSet
    abstract fun connectionService(listener: ConnectionServiceAppLifecycleListener): AppLifecycleListener
}
