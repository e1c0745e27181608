/*
 * The backend's address. It is read from the system property olelo.backend.url on every call, so
 * a test or the start command can point the app at the backend it runs; without the property the
 * app talks to port 8480 of this machine.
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

    /** The captions WebSocket of the same backend, e.g. http://host:8480/ gives ws://host:8480/captions. */
    fun getCaptionsUrl(): String = getBaseUrl().replaceFirst("http", "ws") + "captions"

    companion object {
        const val PROPERTY_BASE_URL = "olelo.backend.url"
        const val DEFAULT_BASE_URL = "http://localhost:8480/"
    }
}
