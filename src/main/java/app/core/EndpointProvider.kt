/*
 * Supplies the backend's base URL.
 */
package app.core

interface EndpointProvider {
    fun getBaseUrl(): String
}
