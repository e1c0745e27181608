/*
 * Creates the sign-up client.
 */
package o

import app.core.ApiServiceBuilder
import common.OnboardingApi
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OnboardingApiFactory @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    /**
     * Each call goes back to the builder; the factory keeps no client of its own.
     */
    fun create(): OnboardingApi = apiServiceBuilder.create(OnboardingApi::class.java)
}
