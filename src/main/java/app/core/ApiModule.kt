/*
 * Hilt bindings of the backend layer that a constructor cannot declare.
 */
package app.core

import core.RatingApi
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class ApiModule {

    /**
     * Any request for an EndpointProvider is given the injected EndpointSettings.
     */
    @Binds
    abstract fun bindEndpointProvider(endpointSettings: EndpointSettings): EndpointProvider

    companion object {
        /**
         * This provider has no scope, so each injection of RatingApi builds a new service through
         * ApiServiceBuilder.
         */
        @Provides
        fun provideRatingApi(apiServiceBuilder: ApiServiceBuilder): RatingApi =
            apiServiceBuilder.create(RatingApi::class.java)
    }
}
