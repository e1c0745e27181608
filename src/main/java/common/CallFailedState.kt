/*
 * What the call-failed screen knows: the call that failed, its far end and why it failed, and,
 * once the user asked to call again, whether the device was online then (null before).
 */
package common

import com.evrevia.olelo.incall.CallEndReason

data class CallFailedState(
    val callId: String,
    val displayName: String,
    val number: String,
    val endReason: CallEndReason,
    val isNetworkAvailable: Boolean? = null,
) {
    /** A new call is on its way when the user asked for one while online. */
    fun toUiState(): CallFailedUiState = CallFailedUiState(
        callId = callId,
        displayName = displayName,
        number = number,
        endReason = endReason,
        isRetrying = isNetworkAvailable == true,
    )
}
