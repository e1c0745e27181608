/*
 * The spam package's worker, created by the application's worker factory: the number report.
 */
package com.evrevia.olelo.spam

import app.core.AppWorkerFactory
import common.ApiFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey
import javax.inject.Provider

/**
 * Adds the ReportNumberWorker creator to the worker-creator map under that class's full name. The
 * API factory comes through a Provider and is fetched inside the lambda each time a worker is
 * built.
 */
@Module
@InstallIn(SingletonComponent::class)
object SpamWorkersModule {
    @Provides
    @IntoMap
    @StringKey("com.evrevia.olelo.spam.ReportNumberWorker")
    fun reportNumberWorker(apiFactory: Provider<ApiFactory>) =
        AppWorkerFactory.Creator { context, params -> ReportNumberWorker(context, params, apiFactory.get()) }
}
