/*
 * Creates the account and voicemail clients of the older screens.
 */
package app.core

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApiProvider @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    fun getApi(): AccountApi = apiServiceBuilder.create(AccountApi::class.java)

    fun getVoicemailApi(): VoicemailApi = apiServiceBuilder.create(VoicemailApi::class.java)
}
