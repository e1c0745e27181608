/*
 * Holds the call-details screen's flags and the loaded call log. uiState is built again on every
 * read, so changing any flag by copying the state shows up the next time uiState is read.
 */
package o

import android.net.Uri
import app.UserCallLog
import com.evrevia.olelo.callhistory.CallType
import com.evrevia.olelo.callhistory.details.CallLogScreenUiState

/** The call-details screen's own state; uiState is what it shows. */
data class CallLogScreenState(
    val isNotSpamAllowed: Boolean,
    val isLoading: Boolean = false,
    val callLog: UserCallLog? = null,
    val rating: Int = 0,
    val uri: Uri? = null,
    val isBlocked: Boolean = false,
    val isSpamChecked: Boolean = false,
    val isMoreOptionsOpen: Boolean = false,
    val isDeleting: Boolean = false,
    val isSharing: Boolean = false,
) {
    val uiState: CallLogScreenUiState
        get() {
            // For an incoming call the caller's display name is shown, for any other call type the
            // callee's; with no log loaded callInfo is null.
            val callInfo = callLog?.let { if (it.callType is CallType.Incoming) it.callerDisplayName else it.calleeDisplayName }
            // Until a log loads, the call id is empty and date and duration are 0. The name falls
            // back to the raw number when the formatted number is null or empty. A non-null log
            // rating overrides the local one.
            return CallLogScreenUiState(
                callId = callLog?.callId ?: "",
                loading = isLoading || isDeleting,
                callInfo = callInfo,
                name = callLog?.formattedNumber?.ifEmpty { null } ?: callLog?.number,
                number = callLog?.number,
                photo = uri,
                date = callLog?.timestamp ?: 0,
                duration = callLog?.durationSeconds ?: 0,
                captions = callLog?.captions?.toList() ?: emptyList(),
                rating = callLog?.rating ?: rating,
                isSpam = isSpamChecked,
                isBlocked = isBlocked,
                showMoreOptions = isMoreOptionsOpen,
                canMarkNotSpam = isNotSpamAllowed && isSpamChecked,
                isSharing = isSharing,
            )
        }
}
