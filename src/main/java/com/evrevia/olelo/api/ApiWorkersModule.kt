/*
 * The api package's workers, created by the application's worker factory: log upload and
 * attribution data.
 */
package com.evrevia.olelo.api

import app.core.ApiServiceFactory
import app.core.AppWorkerFactory
import app.core.DeviceInfoDumper
import common.LogApiFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey
import javax.inject.Provider

/**
 * Each provider adds an AppWorkerFactory.Creator to a map keyed by the worker's full class name,
 * written out as a string, so moving or renaming a worker class needs its key changed too.
 */
@Module
@InstallIn(SingletonComponent::class)
object ApiWorkersModule {
    /**
     * The Provider.get() calls sit inside the creator lambda, so LogApiFactory and
     * DeviceInfoDumper are fetched each time a worker is built, not when the module is set up.
     */
    @Provides
    @IntoMap
    @StringKey("com.evrevia.olelo.api.UploadLogsWorker")
    fun uploadLogsWorker(logApiFactory: Provider<LogApiFactory>, logDump: Provider<DeviceInfoDumper>) =
        AppWorkerFactory.Creator { context, params -> UploadLogsWorker(context, params, logApiFactory.get(), logDump.get()) }

    /**
     * SendAttributionDataWorker gets only the ApiServiceFactory, fetched the same lazy way.
     */
    @Provides
    @IntoMap
    @StringKey("com.evrevia.olelo.api.SendAttributionDataWorker")
    fun sendAttributionDataWorker(apiServiceFactory: Provider<ApiServiceFactory>) =
        AppWorkerFactory.Creator { context, params -> SendAttributionDataWorker(context, params, apiServiceFactory.get()) }
}
