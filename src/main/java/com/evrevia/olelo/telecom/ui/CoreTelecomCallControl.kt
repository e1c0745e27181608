/*
 * Keeps core-telecom's view of each call in step with Linphone call states. onCallStateChanged
 * sends each state to a handler. Incoming and outgoing calls are registered through a newly
 * created call manager. Paused and connected states look up the call's connection in the
 * repository and hold it or mark it active. Ended and errored calls are disconnected through the
 * call manager, and their repository entry is then removed by call id. A handler returns true when
 * it handled the state, and false when a telecom operation failed or no connection was found.
 */
package com.evrevia.olelo.telecom.ui

import common.CallEventHandler
import o.CallManagerFactory
import common.Clearable
import common.CallConnection as Connection
import o.CoreTelecomConnectionRepository as ConnectionRepository
import common.CallResult as ConnectionResult
import app.core.Logger
import common.callId
import org.linphone.core.Call
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Call control implementation based on core-telecom.
 */
@Singleton
class CoreTelecomCallControl @Inject constructor(
    private val callManagerFactory: CallManagerFactory,
    private val connectionRepository: ConnectionRepository,
    private val callPresentation: CallPresentation,
) : Clearable, CallEventHandler {

    /**
     * Always true for the core-telecom implementation.
     */
    override suspend fun isCallControlReady(): Boolean = true

    /**
     * Every connection is disconnected before the repository is cleared, so no live connection is
     * left behind after it loses its repository entry.
     */
    override suspend fun onLastCallEnded() {
        for (connection in connectionRepository.connections()) {
            connection.disconnect()
        }

        connectionRepository.clear()
    }

    override suspend fun onCallStateChanged(call: Call, state: Call.State?): Boolean {
        val callId = call.callId
        Logger.i("[$TAG] state: $state for call-id $callId")

        // States not listed here return true because nothing needs to be done for them, so false
        // always means a handler failed.
        return when (state) {
            Call.State.IncomingReceived -> handleIncomingCall(call)
            Call.State.OutgoingProgress -> handleOutgoingCall(call)
            Call.State.Paused, Call.State.Pausing, Call.State.PausedByRemote -> handleCallPaused(call)
            Call.State.Connected, Call.State.StreamsRunning, Call.State.Resuming -> handleConnectedCall(call)
            Call.State.End -> handleCallEnded(call)
            Call.State.Error -> handleCallError(call)

            else -> {
                // No action needed for other states
                true
            }
        }
    }

    /**
     * The repository entry is removed even when the disconnect was skipped or failed, so this
     * handler always reports success.
     */
    private suspend fun handleCallEnded(call: Call): Boolean {
        val callId = call.callId
        Logger.i("[$TAG] Handling ended call $callId, reason: ${call.reason}")

        performOnConnection(call) {
            it.disconnect()
        }

        connectionRepository.remove(callId)

        return true
    }

    private suspend fun handleCallError(call: Call): Boolean {
        val callId = call.callId
        Logger.i("[$TAG] Handling error for call $callId, reason: ${call.reason}")

        performOnConnection(call) {
            it.disconnect()
        }

        // This runs the same disconnect-then-remove sequence as an ended call, so an errored call
        // also leaves no repository entry.
        connectionRepository.remove(callId)

        return true
    }

    private suspend fun handleCallPaused(call: Call): Boolean {
        val callId = call.callId
        Logger.i("[$TAG] handling paused call via core-telecom: $callId")

        // Put call on hold via core-telecom to sync with connection state
        val connection = connectionRepository.getConnection(callId)
        // If the call was never registered or has already been removed, the connection is null,
        // and so is the result.
        val result = connection?.hold()

        return when (result) {
            is ConnectionResult.Success -> {
                Logger.i("[$TAG] call $callId was put on hold")
                true
            }

            is ConnectionResult.Failure -> {
                Logger.e("[$TAG] Failed to put call on hold: ${result.error}")
                false
            }

            // A missing connection returns false with no log line, unlike a failed hold.
            null -> {
                false
            }
        }
    }

    private suspend fun handleConnectedCall(call: Call): Boolean {
        val callId = call.callId
        Logger.i("[$TAG] handling connected call via core-telecom: $callId")

        // Mark call as active via core-telecom to sync with connection state
        val connection = connectionRepository.getConnection(callId)
        // Connected, StreamsRunning and Resuming all reach this line, so one call can be marked
        // active several times in a row.
        val result = connection?.setActive()

        return when (result) {
            is ConnectionResult.Success -> {
                Logger.i("[$TAG] call $callId marked as active")
                true
            }

            is ConnectionResult.Failure -> {
                Logger.e("[$TAG] unable to mark call as active: ${result.error}")
                false
            }

            null -> {
                false
            }
        }
    }

    private suspend fun handleIncomingCall(call: Call): Boolean {
        Logger.i("[$TAG] Adding incoming call via core-telecom: ${call.callId}")

        val callManager = callManagerFactory.create()
        val addResult = callManager.addIncomingCall(call)

        when (addResult) {
            is ConnectionResult.Success -> {
                Logger.i("[$TAG] Presenting incoming call UI for ${call.callId}")
                // The incoming-call UI is shown only after core-telecom has accepted the call, so
                // a rejected call never shows it.
                callPresentation.presentIncomingCall(call)
            }

            is ConnectionResult.Failure -> {
                Logger.e("[$TAG] Failed to add incoming call via core-telecom: ${addResult.error}")
                return false
            }
        }

        return true
    }

    private suspend fun handleOutgoingCall(call: Call): Boolean {
        Logger.i("[$TAG] Adding outgoing call via core-telecom: ${call.callId}")

        val callManager = callManagerFactory.create()
        // The outgoing call shows no UI here, and only a failure is logged.
        val addResult = callManager.addOutgoingCall(call)

        when (addResult) {
            is ConnectionResult.Success -> {
                return true
            }

            is ConnectionResult.Failure -> {
                Logger.e("[$TAG] Failed to add outgoing call via core-telecom: ${addResult.error}")
                return false
            }
        }
    }

    /**
     * This looks up the connection through the call manager, not the repository. An empty call id
     * or an unknown connection only logs and returns. A failed action is logged but not passed
     * back, so it never changes the caller's result.
     */
    private suspend fun performOnConnection(
        call: Call,
        action: suspend (Connection) -> ConnectionResult,
    ) {
        val callId = call.callId

        if (callId.isEmpty()) {
            Logger.w("[$TAG] Call ID is empty, cannot perform operation")
            return
        }

        val callManager = callManagerFactory.create()

        val connection = callManager.getConnection(callId)

        if (connection == null) {
            Logger.w("[$TAG] Connection not found for call $callId")
            return
        }

        val result = action(connection)

        when (result) {
            is ConnectionResult.Failure -> Logger.e("[$TAG] Failed to perform operation on call $callId: ${result.error}")
            is ConnectionResult.Success -> {}
        }
    }

    companion object {
        /**
         * This prefix starts every log line from this class, so its messages can be filtered
         * together.
         */
        private const val TAG = "coreTelecomCallControl"
    }
}
