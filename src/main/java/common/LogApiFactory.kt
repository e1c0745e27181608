/*
 * Creates the log upload client.
 */
package common

import app.core.ApiServiceBuilder
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LogApiFactory @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    /**
     * Delegates to the injected ApiServiceBuilder, which turns the LogApi interface into a
     * callable client.
     */
    fun create(): LogApi = apiServiceBuilder.create(LogApi::class.java)
}
