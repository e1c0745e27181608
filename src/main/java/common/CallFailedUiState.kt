/*
 * What the call-failed screen shows.
 */
package common

import com.evrevia.olelo.incall.CallEndReason

/**
 * Name and number may be null here; isRetrying takes the place of the nullable network flag.
 */
data class CallFailedUiState(
    val callId: String,
    val displayName: String?,
    val number: String?,
    val endReason: CallEndReason,
    val isRetrying: Boolean,
)
