/*
 * Bridges Linphone call state changes to Android Telecom connections. Incoming and outgoing calls
 * that pass their allowed-checks are handed to the Telecom manager with a Bundle built from the
 * call's address, display name and number. Later state changes look up the matching
 * OleloTelecomConnection by call id in the shared ConnectionRepository and move it to dialing,
 * active, on hold, disconnected or error. A connection must already be stored under the call's id
 * for these later updates to reach it, and a call-id change is passed on to the stored connection.
 */
package com.evrevia.olelo.telecom.ui

import android.net.Uri
import android.os.Bundle
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.PhoneAccount
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.telecom.connection.OleloTelecomConnection
import app.core.OutgoingCallAllowedCheck
import app.core.TelecomManagerWrapper
import common.Clearable
import app.core.Logger
import common.getAddress
import common.getCallId
import common.getRemoteNumber
import common.BundleBuilder
import common.CallEventHandler
import common.ConferenceStateListener
import app.core.IncomingCallAllowedCheck
import app.core.PhoneAccountFactory
import app.core.ConnectionRepository
import org.linphone.core.Address
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.tools.Log
import javax.inject.Inject
import javax.inject.Singleton

/**
 * handleCallState is the entry point for call states and onCallIdChanged for call-id changes; the
 * private handlers below are reached only through these two.
 */
@Singleton
class AndroidCallControl @Inject constructor(
    private val telecomManagerWrapper: TelecomManagerWrapper,
    private val phoneAccountFactory: PhoneAccountFactory,
    private val displayNameResolver: DisplayNameResolver,
    private val connectionRepository: ConnectionRepository,
    private val incomingCallAllowedCheck: IncomingCallAllowedCheck,
    private val outgoingCallAllowedCheck: OutgoingCallAllowedCheck
) : Clearable, CallEventHandler, ConferenceStateListener {

    /**
     * The helpers take the controller as a parameter when they need its repository, and their
     * (connection, callId) shape lets them be passed straight to withConnection as function
     * references.
     */
    companion object {
        private fun logAndActivate(connection: OleloTelecomConnection, callId: String) {
            Logger.i(
                "[androidCallControl] Setting connection of call-id: $callId to active, currently in " +
                        Connection.stateToString(connection.state)
            )
            setConnectionActive(connection)
        }

        private fun disconnectEndedCall(
            androidCallControl: AndroidCallControl,
            call: Call,
            connection: OleloTelecomConnection,
            callId: String
        ) {
            // The connection is removed before it is disconnected, so later lookups by this call
            // id no longer return a destroyed connection.
            androidCallControl.connectionRepository.remove(connection)
            Logger.i("[androidCallControl] call [$callId] ended with reason [${call.reason}]")

            // Every ended call is reported to Telecom as a LOCAL disconnect, whatever reason the
            // call carries.
            connection.setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
            connection.destroy()
        }

        private fun setConnectionActive(connection: OleloTelecomConnection) {
            connection.setActive()
        }

        private fun destroyErroredConnection(
            androidCallControl: AndroidCallControl,
            connection: OleloTelecomConnection,
            callId: String
        ) {
            // As with ended calls, removal comes first, but the disconnect cause is ERROR.
            androidCallControl.connectionRepository.remove(connection)
            Log.i(
                "[androidCallControl] Call [${connection.callId}] is in error, destroying connection currently in " +
                        Connection.stateToString(connection.state)
            )
            connection.setDisconnected(DisconnectCause(DisconnectCause.ERROR))
            connection.destroy()
        }

        private fun holdConnection(connection: OleloTelecomConnection, callId: String) {
            Logger.i(
                "[androidCallControl] Setting connection of call [$callId] as on hold, currently in " +
                        Connection.stateToString(connection.state)
            )
            connection.setOnHold()
        }

        private fun setConnectionDialing(connection: OleloTelecomConnection, callId: String) {
            connection.setDialing()
        }
    }

    private fun getPhoneAccount(): PhoneAccount = phoneAccountFactory.create()

    /**
     * Returns null without a lookup when the call id is empty, and logs a warning when a non-empty
     * id has no stored connection.
     */
    private fun findConnection(call: Call): OleloTelecomConnection? {
        val callId = getCallId(call)
        if (0 >= callId.length) {
            return null
        }

        val connection = connectionRepository.findById(callId)
        if (connection == null) {
            Logger.w("[androidCallControl] Couldn't find connection for call-id: $callId")
            return null
        }

        return connection
    }

    private fun onCallConnected(call: Call) {
        if (null == findConnection(call)) {
            Logger.w("[androidCallControl] Telecom did not report new connection was created")
            // No connection matches this call, so every known connection is set active instead.
            connectionRepository.forEachConnection(::setConnectionActive)
        }
        // When the first lookup succeeded, only the matched connection is activated here; after a
        // failed lookup, this second lookup also finds nothing and logs the warning again.
        withConnection(call, ::logAndActivate)
    }

    private fun onCallEnded(call: Call) {
        withConnection(call) { connection, callId ->
            disconnectEndedCall(this, call, connection, callId)
        }
    }

    private fun onCallError(call: Call) {
        withConnection(call) { connection, callId ->
            destroyErroredConnection(this, connection, callId)
        }
    }

    private fun onCallPaused(call: Call) {
        withConnection(call, ::holdConnection)
    }

    /**
     * A refused check returns false, which handleCallState passes back as its own result;
     * otherwise Telecom is asked to add the incoming call under this app's phone account handle.
     */
    private suspend fun onIncomingCall(call: Call): Boolean {
        if (!incomingCallAllowedCheck()) {
            return false
        }

        Logger.i("[androidCallControl] handing incoming-call [${getCallId(call)}] to telecom")
        val phoneAccount = getPhoneAccount()
        val bundle = prepareBundle(call)

        telecomManagerWrapper.addNewIncomingCall(phoneAccount.accountHandle, bundle)

        return true
    }

    private suspend fun onOutgoingCall(call: Call): Boolean {
        if (!outgoingCallAllowedCheck()) {
            return false
        }

        Logger.i(
            "[androidCallControl] handing outgoing-call with call-id: ${getCallId(call)} to telecom"
        )
        val bundle = prepareBundle(call)
        val remoteAddress = getAddress(call)?.asStringUriOnly()
        val address = if (remoteAddress != null) {
            Uri.parse(remoteAddress)
        } else {
            Uri.parse("tel://000")
        }

        telecomManagerWrapper.placeCall(address, bundle)
        return true
    }

    private fun onCallDialing(call: Call) {
        Logger.i("[androidCallControl] setting 'dialing' on connection with call-id: ${getCallId(call)}")
        withConnection(call, ::setConnectionDialing)
    }

    /**
     * The block runs only when a connection is found, so every state handler that uses it does
     * nothing for unknown call ids.
     */
    private fun withConnection(
        call: Call,
        block: (OleloTelecomConnection, String) -> Unit
    ) {
        val connection = findConnection(call)
        if (null != connection) {
            block(connection, getCallId(call))
        }
    }

    /**
     * Builds the extras Telecom receives; the number falls back from getRemoteNumber, to the
     * address URI, to "000", and the display name is empty when there is no address.
     */
    private suspend fun prepareBundle(call: Call): Bundle {
        val remoteAddress = getAddress(call)
        val displayName = prepareDisplayName(remoteAddress)
        val remoteNumber = getRemoteNumber(call) ?: remoteAddress?.asStringUriOnly() ?: "000"

        val callId = getCallId(call)
        val extras =
            BundleBuilder.Builder().setCallId(callId).setDisplayName(displayName)
                .setPhoneNumber(remoteNumber).setIncoming(call.dir == Call.Dir.Incoming).build()

        // Outgoing calls get a fresh Bundle that nests the extras under OUTGOING_CALL_EXTRAS,
        // beside the account handle and callback number.
        return if (call.dir == Call.Dir.Outgoing) {
            Bundle().apply {
                putParcelable("android.telecom.extra.OUTGOING_CALL_EXTRAS", extras)
                putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", getPhoneAccount().accountHandle)
                putString("android.telecom.extra.CALL_BACK_NUMBER", remoteNumber)
            }
        } else {
            // Incoming calls reuse the extras Bundle itself and add the account handle and
            // incoming address to it.
            extras.apply {
                putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", getPhoneAccount().accountHandle)
                val uri = remoteAddress?.username?.let { username ->
                    Uri.parse(username)
                } ?: Uri.parse(remoteAddress?.asStringUriOnly() ?: "tel://000")
                putParcelable("android.telecom.extra.INCOMING_CALL_ADDRESS", uri)
            }
        }
    }

    override suspend fun disconnectAll() {
        // All stored connections are disconnected with cause OTHER.
        connectionRepository.disconnectAll(DisconnectCause(DisconnectCause.OTHER))
    }

    override suspend fun handleCallState(call: Call, state: Call.State?): Boolean {
        Logger.i(
            "[androidCallControl] Preparing to handle call with state: [%s] for call-id [%s]",
            state,
            getCallId(call)
        )
        // Only the two hand-off states return their check result; every other state, including
        // null and states not listed, falls through to return true.
        when (state) {
            Call.State.IncomingReceived -> return onIncomingCall(call)
            Call.State.OutgoingProgress -> return onOutgoingCall(call)
            Call.State.OutgoingInit,
            Call.State.OutgoingEarlyMedia,
            Call.State.OutgoingRinging -> onCallDialing(call)
            Call.State.Error -> onCallError(call)
            Call.State.End -> onCallEnded(call)
            // Pausing and PausedByRemote are treated like Paused, and Resuming like Connected, so
            // Telecom sees the target state before the call reaches it.
            Call.State.Paused,
            Call.State.Pausing,
            Call.State.PausedByRemote -> onCallPaused(call)
            Call.State.Connected,
            Call.State.StreamsRunning,
            Call.State.Resuming -> onCallConnected(call)
            else -> {
            }
        }

        return true
    }

    private suspend fun prepareDisplayName(remoteAddress: Address?): String {
        return remoteAddress?.let { displayNameResolver.resolveCallAddress(it).displayName } ?: ""
    }

    override suspend fun onCallIdChanged(core: Core, previousCallId: String, currentCallId: String) {
        // If no connection is stored under the previous id, the change is ignored.
        val connection = connectionRepository.findById(previousCallId)
        connection?.updateCallId(currentCallId)
    }
}
