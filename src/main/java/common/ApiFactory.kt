/*
 * Creates the client of push registration, number reports and password reset.
 */
package common

import app.core.ApiServiceBuilder
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApiFactory @Inject constructor(private val apiServiceBuilder: ApiServiceBuilder) {

    fun create(): Api = apiServiceBuilder.create(Api::class.java)

    fun getApi(): Api = create()
}
