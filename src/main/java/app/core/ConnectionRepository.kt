/*
 * The calls' connections with the platform's telecom through the app's ConnectionService, as the
 * service creates them; found by call id, and all disconnected at once when the service goes.
 */
package app.core

import android.telecom.Connection
import android.telecom.DisconnectCause
import com.evrevia.olelo.telecom.connection.OleloTelecomConnection
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectionRepository @Inject constructor() {
    private val connections = CopyOnWriteArrayList<OleloTelecomConnection>()

    fun add(connection: OleloTelecomConnection) {
        connections.add(connection)
    }

    fun remove(connection: OleloTelecomConnection) {
        connections.remove(connection)
    }

    fun findById(callId: String): OleloTelecomConnection? = connections.firstOrNull { it.callId == callId }

    fun getConnection(callId: String): OleloTelecomConnection? = findById(callId)

    fun forEachConnection(action: (OleloTelecomConnection) -> Unit) {
        connections.forEach(action)
    }

    /** Each connection ends with the cause and is released; the repository is left empty. */
    fun disconnectAll(cause: DisconnectCause) = disconnectAll { connection: Connection ->
        connection.setDisconnected(cause)
        connection.destroy()
    }

    fun disconnectAll(action: (Connection) -> Unit) {
        val all = connections.toList()
        connections.clear()
        all.forEach(action)
    }
}
