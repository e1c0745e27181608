/*
 * The work of a signed-in session: the token refresh and agreement-state workers, created by the
 * application's worker factory, and the lifecycle listener that schedules all background work.
 */
package com.evrevia.olelo.lifecycle

import app.core.AppWorkerFactory
import app.core.AuthData
import app.core.AuthTokenHandler
import common.LinphonePreferences
import app.core.OleloApiFactory
import com.evrevia.olelo.lifecycle.listeners.WorkAppLifecycleListener
import com.evrevia.olelo.onboarding.agreements.data.AgreementRemediationService
import com.evrevia.olelo.onboarding.agreements.data.RetrieveAgreementStateWorker
import common.AppLifecycleListener
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.IntoSet
import dagger.multibindings.StringKey
import javax.inject.Provider

@Module
@InstallIn(SingletonComponent::class)
abstract class SessionWorkModule {
    /**
     * This adds the listener to the AppLifecycleListener set declared in AppStartModule.
     */
    @Binds
    @IntoSet
    abstract fun workListener(listener: WorkAppLifecycleListener): AppLifecycleListener

    companion object {
        /**
         * The four dependencies come through Providers and are read with get() each time a worker
         * is built. Building the map does not create them. The key is the worker's fully qualified
         * class name.
         */
        @Provides
        @IntoMap
        @StringKey("com.evrevia.olelo.lifecycle.TokenRefreshWorker")
        fun tokenRefreshWorker(
            authData: Provider<AuthData>,
            oleloApiFactory: Provider<OleloApiFactory>,
            linphonePreferences: Provider<LinphonePreferences>,
            authTokenHandler: Provider<AuthTokenHandler>,
        ) = AppWorkerFactory.Creator { context, params ->
            TokenRefreshWorker(context, params, authData.get(), oleloApiFactory.get(), linphonePreferences.get(), authTokenHandler.get())
        }

        /**
         * The key string is the worker's full class name in the onboarding package, not the
         * lifecycle package.
         */
        @Provides
        @IntoMap
        @StringKey("com.evrevia.olelo.onboarding.agreements.data.RetrieveAgreementStateWorker")
        fun retrieveAgreementStateWorker(service: Provider<AgreementRemediationService>) =
            AppWorkerFactory.Creator { context, params -> RetrieveAgreementStateWorker(context, params, service.get()) }
    }
}
