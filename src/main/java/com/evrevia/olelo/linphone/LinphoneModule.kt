/*
 * Hilt bindings of the SIP engine: the app's one Linphone Core and the LinphoneApi object.
 */
package com.evrevia.olelo.linphone

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.linphone.core.Core
import org.linphone.core.Factory

@Module
@InstallIn(SingletonComponent::class)
object LinphoneModule {

    @Provides
    @Singleton
    fun provideCore(@ApplicationContext context: Context): Core =
        Factory.instance().createCore(null, null, context)

    @Provides
    fun provideLinphoneApi(): LinphoneApi = LinphoneApi
}
