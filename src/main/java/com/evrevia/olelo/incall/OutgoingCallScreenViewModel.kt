/*
 * Drives the outgoing-call screen by holding a CallScreenState in a MutableStateFlow and exposing
 * a derived CallScreenUiState flow for the view. The state is seeded at construction from the
 * service's current calls and audio outputs. It is then changed only through updateState, an
 * override of the base class. updateState merges each partial update into the held state on the
 * view-model scope, and the UI flow recomputes from that.
 */
package com.evrevia.olelo.incall

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.incall.model.AppCallWithPeerData
import com.evrevia.olelo.incall.model.OutputAudioDevice
import common.Analytics
import common.CallScreenState
import com.evrevia.olelo.incall.compose.CallScreenUiState
import o.PhoneNumberFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OutgoingCallScreenViewModel
constructor(
    private val outgoingCallId: String,
    private val inCallService: InCallService,
    analytics: Analytics,
    phoneNumberFormatter: PhoneNumberFormatter,
) : ActiveCallScreenViewModel<CallScreenUiState, CallScreenState>(inCallService, analytics) {

    // Seeded synchronously from the service, so the first UI state already holds real calls and
    // outputs; outgoingCallId travels inside the state alongside the calls.
    private val mutableUiState =
        MutableStateFlow(
            CallScreenState(
                calls = inCallService.listCalls(),
                availableAudioOutputs = inCallService.getOutputAudioDevices(),
                outgoingCallId = outgoingCallId
            )
        )
    // The UI flow stays active for 5 seconds after the last collector leaves, so a resubscription
    // within that window reuses the running upstream. Its initial value is computed from the seed
    // state, so collectors never wait for a first emission.
    private val uiState: StateFlow<CallScreenUiState> =
        mutableUiState
            .map { newState -> newState.toUiState(phoneNumberFormatter) }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5000L),
                mutableUiState.value.toUiState(phoneNumberFormatter)
            )

    override val viewName: String get() {
        return "Outgoing Call"
    }

    override val logTag: String get() {
        return "[outgoingCall]"
    }

    fun getUiState() = uiState

    // A null argument means that part was not updated: null calls keep the held calls, and null
    // outputs keep the held outputs. An empty call list is different: it falls back to the
    // service's snapshot error state for the outgoing call, or to an empty list if there is none.
    override fun updateState(
        callsWithPeers: List<AppCallWithPeerData>?,
        availableAudioOutputs: List<OutputAudioDevice>?
    ) {
        // The merge runs in a coroutine, so the new state appears after this method returns, not
        // during the call.
        viewModelScope.launch {
            val callsWithPeerData =
                when {
                    /*
                     * No call list came with this update, so keep the existing calls.
                     */
                    callsWithPeers == null -> mutableUiState.value.calls
                    /*
                     * We have some updated call data, so use it.
                     */
                    callsWithPeers.isNotEmpty() -> callsWithPeers
                    else -> {
                        /*
                         * The update holds no calls, so look up the outgoing call directly.
                         */
                        inCallService.getSnapshotErrorStateForCallId(outgoingCallId)?.let {
                            listOf(it)
                        } ?: emptyList()
                    }
                }

            // If another update replaces the state between the read and the write, compareAndSet
            // fails because the value is no longer oldState. The merge is then redone on the fresh
            // value, so no concurrent update is lost.
            var success = false
            while (!success) {
                val oldState = mutableUiState.value
                val newState =
                    oldState.withUpdate(
                        update = callsWithPeerData,
                        availableAudioOutputs = availableAudioOutputs
                                ?: oldState.availableAudioOutputs,
                        outgoingCallId = outgoingCallId
                    )
                success = mutableUiState.compareAndSet(expect = oldState, update = newState)
            }
        }
    }

    companion object
}
