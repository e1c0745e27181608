/*
 * What the incoming-call screen shows: the ringing call's caller (UiStateInfo), or that the call
 * no longer rings (UiStateConnected): answered (isConnected true: the connected screen takes
 * over) or gone, declined or missed (isConnected false: the screen finishes). UiStateEmpty: no
 * incoming call is known yet.
 */
package common

import android.net.Uri

sealed class IncomingCallUiState {
    data class UiStateInfo(
        val callId: String,
        val name: String?,
        val number: String?,
        val photoUri: Uri?,
        val isSpam: Boolean,
    ) : IncomingCallUiState()

    data class UiStateConnected(val isConnected: Boolean) : IncomingCallUiState()

    object UiStateEmpty : IncomingCallUiState()
}
