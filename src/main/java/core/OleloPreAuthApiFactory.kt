/*
 * Creates the backend client for calls made before log-in.
 */
package core

import app.core.ApiServiceBuilder
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OleloPreAuthApiFactory @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    fun create(): OleloPreAuthApi = apiServiceBuilder.create(OleloPreAuthApi::class.java)
}
