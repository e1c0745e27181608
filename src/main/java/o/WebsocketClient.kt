/*
 * Closes a captions connection by its id.
 */
package o

interface WebsocketClient {
    fun close(connectionId: String, code: Int, reason: String)
}
