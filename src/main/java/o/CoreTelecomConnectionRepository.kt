/*
 * The calls' connections with the platform's telecom through core-telecom, by call id.
 */
package o

import common.CallConnection
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds one connection per call id, so adding another with the same id replaces the first. Entries
 * stay until remove or clear is called.
 */
@Singleton
class CoreTelecomConnectionRepository @Inject constructor() {
    private val connections = ConcurrentHashMap<String, CallConnection>()

    fun add(connection: CallConnection) {
        connections[connection.callId] = connection
    }

    fun getConnection(callId: String): CallConnection? = connections[callId]

    fun getCoreTelecomConnection(callId: String): CallConnection? = getConnection(callId)

    /**
     * Returns a snapshot copy, which can be iterated while connections are added or removed.
     */
    fun connections(): List<CallConnection> = connections.values.toList()

    fun remove(callId: String) {
        connections.remove(callId)
    }

    fun clear() {
        connections.clear()
    }
}
