/*
 * Receives the events of the captions connections, keyed by call id.
 */
package common

interface ConnectionListener {
    fun onEvent(connectionId: String, event: ConnectionEvent)
}
