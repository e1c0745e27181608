/*
 * What the outgoing-call screen knows: the app's calls, the audio outputs, and which call the
 * screen is for. toUiState turns it into what the screen shows.
 */
package common

import com.evrevia.olelo.incall.CallEndReason
import com.evrevia.olelo.incall.compose.CallScreenUiState
import com.evrevia.olelo.incall.model.AppCallState
import com.evrevia.olelo.incall.model.AppCallWithPeerData
import com.evrevia.olelo.incall.model.OutputAudioDevice
import kotlin.time.Duration.Companion.seconds
import o.PhoneNumberFormatter

data class CallScreenState(
    val calls: List<AppCallWithPeerData>,
    val availableAudioOutputs: List<OutputAudioDevice>,
    val outgoingCallId: String,
) {
    fun withUpdate(
        update: List<AppCallWithPeerData>,
        availableAudioOutputs: List<OutputAudioDevice>,
        outgoingCallId: String,
    ): CallScreenState = copy(calls = update, availableAudioOutputs = availableAudioOutputs, outgoingCallId = outgoingCallId)

    /** A call no longer listed has ended for this screen without a known reason. */
    fun toUiState(phoneNumberFormatter: PhoneNumberFormatter): CallScreenUiState {
        val call = calls.firstOrNull { it.appCall.id == outgoingCallId }
            ?: return CallScreenUiState.Ended(name = "", callId = outgoingCallId, reason = CallEndReason.UNKNOWN, finished = true)
        val name = call.peerData.displayName
        return when (val state = call.appCall.state) {
            is AppCallState.Outgoing -> CallScreenUiState.Active(
                name = name,
                photo = call.peerData.peerPhotoUri,
                number = phoneNumberFormatter.format(call.peerData.peerNumber),
                callId = call.appCall.id,
                state = call.appCall.audioState,
                ringing = state.ringCount?.let { CallScreenUiState.Active.Ringing(it, RING_DURATION) },
                outputDevices = availableAudioOutputs,
            )
            is AppCallState.Connected ->
                CallScreenUiState.Ended(name.orEmpty(), call.appCall.id, CallEndReason.UNKNOWN, finished = false)
            is AppCallState.Ended ->
                CallScreenUiState.Ended(name ?: call.peerData.peerNumber, call.appCall.id, state.reason, finished = true)
            AppCallState.Incoming -> CallScreenUiState.None
        }
    }

    private companion object {
        /** The outgoing ring ticker's period. */
        val RING_DURATION = 6.seconds
    }
}
