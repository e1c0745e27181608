/*
 * Bindings of the signed-in shell: the creators of the workers that send a call's rating and an
 * accepted agreement.
 */
package com.evrevia.olelo.main

import app.core.AppWorkerFactory
import app.core.OleloApiFactory
import com.evrevia.olelo.callhistory.SetCallRatingWorker
import com.evrevia.olelo.onboarding.agreements.data.AgreementRemediationService
import com.evrevia.olelo.onboarding.agreements.data.SendAgreementRemediationWorker
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey
import javax.inject.Provider

/**
 * Registers, under each worker's fully qualified class name, a creator that the application's
 * worker factory can call to build that worker with what it needs. Each creator takes its
 * dependency as a Provider and calls get() inside the lambda, so the API factory and the
 * remediation service are resolved only when a worker is built, not when the map is put together.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class ShellModule {
    companion object {
        @Provides
        @IntoMap
        @StringKey("com.evrevia.olelo.callhistory.SetCallRatingWorker")
        fun setCallRatingWorker(oleloApiFactory: Provider<OleloApiFactory>) =
            AppWorkerFactory.Creator { context, params -> SetCallRatingWorker(context, params, oleloApiFactory.get()) }

        /**
         * service.get() runs on every call to the creator, once for each worker it builds.
         */
        @Provides
        @IntoMap
        @StringKey("com.evrevia.olelo.onboarding.agreements.data.SendAgreementRemediationWorker")
        fun sendAgreementRemediationWorker(service: Provider<AgreementRemediationService>) =
            AppWorkerFactory.Creator { context, params -> SendAgreementRemediationWorker(context, params, service.get()) }
    }
}
