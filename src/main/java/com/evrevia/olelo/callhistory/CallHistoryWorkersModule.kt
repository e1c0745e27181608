/*
 * The call history's worker, created by the application's worker factory: the call rating upload.
 */
package com.evrevia.olelo.callhistory

import app.core.AppWorkerFactory
import app.core.OleloApiFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey
import javax.inject.Provider

@Module
@InstallIn(SingletonComponent::class)
object CallHistoryWorkersModule {
    @Provides
    @IntoMap
    @StringKey("com.evrevia.olelo.callhistory.SetCallRatingWorker")
    fun setCallRatingWorker(oleloApiFactory: Provider<OleloApiFactory>) =
        AppWorkerFactory.Creator { context, params -> SetCallRatingWorker(context, params, oleloApiFactory.get()) }
}
