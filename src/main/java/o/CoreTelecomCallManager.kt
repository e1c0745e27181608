/*
 * The app's calls through core-telecom: the app registers with the platform, and each incoming or
 * outgoing call is added to it with a connection through which the call is then made active, held
 * or ended.
 */
package o

import android.content.Context
import android.net.Uri
import androidx.core.telecom.CallAttributesCompat
import androidx.core.telecom.CallsManager
import app.core.Logger
import com.evrevia.olelo.telecom.manager.coretelecom.CoreTelecomCallConnection
import common.CallConnection
import common.CallResult
import common.callId
import common.peerAddress
import org.linphone.core.Call

/**
 * CallManagerFactory creates one instance lazily and shares it. registerApp has to run before any
 * call is added, because core-telecom only accepts calls from an app registered with telecom.
 */
class CoreTelecomCallManager(
    private val context: Context,
    private val connectionRepository: CoreTelecomConnectionRepository,
) {
    private val callsManager = CallsManager(context)

    fun registerApp() {
        callsManager.registerAppWithTelecom(CallsManager.CAPABILITY_BASELINE)
    }

    suspend fun addIncomingCall(call: Call): CallResult = add(call, incoming = true)

    suspend fun addOutgoingCall(call: Call): CallResult = add(call, incoming = false)

    fun getConnection(callId: String): CallConnection? = connectionRepository.getConnection(callId)

    private suspend fun add(call: Call, incoming: Boolean): CallResult {
        val address = call.peerAddress
        // The platform is given the peer's display name, else its user part, else an empty name.
        // Without a peer address, the URI falls back to a fixed tel: URI.
        val attributes = CallAttributesCompat(
            displayName = address?.displayName ?: address?.username.orEmpty(),
            address = Uri.parse(address?.asStringUriOnly() ?: "tel:000"),
            direction = if (incoming) CallAttributesCompat.DIRECTION_INCOMING else CallAttributesCompat.DIRECTION_OUTGOING,
        )
        return try {
            callsManager.addCall(attributes) {
                // The block runs inside the call's control scope. The stored connection keeps that
                // scope (this), so later answer, hold and end requests for this call id go through
                // it.
                connectionRepository.add(CoreTelecomCallConnection(call.callId, call, incoming, this, context))
            }
            CallResult.Success
        } catch (e: Exception) {
            // Errors are logged and returned as Failure rather than thrown, so callers have to
            // check the result.
            Logger.e(e, "[core-telecom] could not add call ${call.callId}")
            CallResult.Failure(e.message ?: "could not add call", e)
        }
    }
}
