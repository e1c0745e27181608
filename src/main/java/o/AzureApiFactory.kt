/*
 * Creates the signed-in user's account, voicemail and agreement client.
 */
package o

import app.core.ApiServiceBuilder
import common.AzureApi
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AzureApiFactory @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    fun create(): AzureApi = apiServiceBuilder.create(AzureApi::class.java)
}
