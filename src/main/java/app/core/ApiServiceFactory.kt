/*
 * Creates the attribution client.
 */
package app.core

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApiServiceFactory @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    /**
     * Each call builds a new service that gets the builder's base URL, shared cookies and bearer
     * token.
     */
    fun createAttributionApi(): AttributionApi = apiServiceBuilder.create(AttributionApi::class.java)
}
