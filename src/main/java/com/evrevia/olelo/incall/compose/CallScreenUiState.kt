/*
 * What the outgoing-call screen shows: the call being set up (with the ring count once it rings),
 * or that it is over for this screen: connected (finished false, the connected screen takes over),
 * gone (finished true), or failed with a reason (the call-failed screen takes over).
 */
package com.evrevia.olelo.incall.compose

import android.net.Uri
import com.evrevia.olelo.incall.CallEndReason
import com.evrevia.olelo.incall.model.CallAudioState
import com.evrevia.olelo.incall.model.OutputAudioDevice
import kotlin.time.Duration

sealed class CallScreenUiState {
    data class Active(
        val name: String?,
        val photo: Uri?,
        val number: String?,
        val callId: String,
        val state: CallAudioState?,
        val ringing: Ringing?,
        val outputDevices: List<OutputAudioDevice>,
    ) : CallScreenUiState() {
        /** id counts the rings; timeout is how long one ring lasts. */
        data class Ringing(val id: Int, val timeout: Duration)
    }

    data class Ended(
        val name: String,
        val callId: String,
        val reason: CallEndReason?,
        val finished: Boolean,
    ) : CallScreenUiState()

    /** The screen's call is an incoming one: nothing to show here. */
    object None : CallScreenUiState()
}
