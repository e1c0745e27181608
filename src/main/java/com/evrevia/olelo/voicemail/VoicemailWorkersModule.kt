/*
 * The voicemail package's workers, created by the application's worker factory: the deletion of
 * messages and the refresh of the list.
 */
package com.evrevia.olelo.voicemail

import app.core.AppWorkerFactory
import common.InAppBadgeHolder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey
import javax.inject.Provider
import o.AzureApiFactory
import o.VoicemailCache

@Module
@InstallIn(SingletonComponent::class)
object VoicemailWorkersModule {
    @Provides
    @IntoMap
    @StringKey("com.evrevia.olelo.voicemail.DeleteVoicemailsWorker")
    fun deleteVoicemailsWorker(apiFactory: Provider<AzureApiFactory>, cache: Provider<VoicemailCache>) =
        AppWorkerFactory.Creator { context, params -> DeleteVoicemailsWorker(context, params, apiFactory.get(), cache.get()) }

    @Provides
    @IntoMap
    @StringKey("com.evrevia.olelo.voicemail.RefreshVoicemailsWorker")
    fun refreshVoicemailsWorker(service: Provider<VoicemailsService>, badges: Provider<InAppBadgeHolder>) =
        AppWorkerFactory.Creator { context, params -> RefreshVoicemailsWorker(context, params, service.get(), badges.get()) }
}
