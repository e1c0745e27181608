/*
 * Builds the signup API lazily on the first getApi call, using Retrofit with the endpoint
 * provider's base URL, a client from the injected factory and a Gson converter, then returns that
 * same instance.
 */
package app.core

import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Retrofit as ApiServiceFactory
import retrofit2.converter.gson.GsonConverterFactory as ApiConverterFactory

@Singleton
class InAppSignupApiProvider @Inject constructor(
    private val inAppSignupClientFactory: InAppSignupClientFactory,
    private val endpointProvider: EndpointProvider
){

    private var signupApi : InAppSignupApi? = null

    fun getApi(): InAppSignupApi {

        // The base URL is read only on this first build, so later changes to it do not reach the
        // cached API.
        if (signupApi == null) {
            signupApi = ApiServiceFactory.Builder()
                .baseUrl(endpointProvider.getBaseUrl())
                .client(inAppSignupClientFactory.createClient(60, 60, 60))
                .addConverterFactory(ApiConverterFactory.create())
                .build()
                .create(InAppSignupApi::class.java)
        }
        return signupApi!!
    }
}
