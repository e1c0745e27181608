/*
 * Creates the HTTP client of the older sign-up screens, with the given timeouts in seconds.
 */
package app.core

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Singleton
class InAppSignupClientFactory @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    fun createClient(connectSeconds: Long, readSeconds: Long, writeSeconds: Long): OkHttpClient =
        apiServiceBuilder.clientBuilder(connectSeconds, readSeconds, writeSeconds).build()
}
