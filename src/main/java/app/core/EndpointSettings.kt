/*
 * The backend's addresses: its REST API and its captions WebSocket. They are read from the system
 * properties olelo.backend.url and olelo.captions.url on every call, so a test or the start
 * command can point the app at the backend it runs; without them the app talks to ports 8480 and
 * 8481 of this machine.
 */
package app.core

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EndpointSettings @Inject constructor() : EndpointProvider {

    /** Always ends with a slash, as Retrofit requires. */
    override fun getBaseUrl(): String {
        val url = System.getProperty(PROPERTY_BASE_URL) ?: DEFAULT_BASE_URL
        return if (url.endsWith("/")) url else "$url/"
    }

    fun getCaptionsUrl(): String = System.getProperty(PROPERTY_CAPTIONS_URL) ?: DEFAULT_CAPTIONS_URL

    companion object {
        const val PROPERTY_BASE_URL = "olelo.backend.url"
        const val DEFAULT_BASE_URL = "http://localhost:8480/"
        const val PROPERTY_CAPTIONS_URL = "olelo.captions.url"
        const val DEFAULT_CAPTIONS_URL = "ws://localhost:8481/captions"
    }
}
