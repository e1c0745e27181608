/*
 * The push package's worker: SendPushTokenWorker, created by the application's worker factory.
 */
package com.evrevia.olelo.notifications

import app.core.AppWorkerFactory
import com.evrevia.olelo.api.model.OleloPushRegistrationFactory
import common.ApiFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey
import javax.inject.Provider

/**
 * Adds one entry to the worker-creator map, keyed by SendPushTokenWorker's full class name. Both
 * of the worker's dependencies come through Providers.
 */
@Module
@InstallIn(SingletonComponent::class)
object PushModule {
    /**
     * Both get() calls run inside the lambda, each time a worker is created, not when the module
     * is injected.
     */
    @Provides
    @IntoMap
    @StringKey("com.evrevia.olelo.notifications.SendPushTokenWorker")
    fun sendPushTokenWorker(apiFactory: Provider<ApiFactory>, registrationFactory: Provider<OleloPushRegistrationFactory>) =
        AppWorkerFactory.Creator { context, params ->
            SendPushTokenWorker(context, params, apiFactory.get(), registrationFactory.get())
        }
}
