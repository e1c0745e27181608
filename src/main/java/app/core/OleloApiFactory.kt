/*
 * Creates the signed-in user's backend clients.
 */
package app.core

import javax.inject.Inject
import javax.inject.Singleton

/**
 * create, invoke and createApi all end in the same builder call for OleloApi. createApiClient
 * makes that call for ApiClient.
 */
@Singleton
class OleloApiFactory @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    fun create(): OleloApi = apiServiceBuilder.create(OleloApi::class.java)

    operator fun invoke(): OleloApi = create()

    fun createApi(): OleloApi = create()

    fun createApiClient(): ApiClient = apiServiceBuilder.create(ApiClient::class.java)
}
