/*
 * Holds the call-history screen's state and turns it into the flat list the screen draws: each
 * day's header followed by that day's call rows, with the selection marked. CallLogItemMapper
 * turns one UserCallLog into a row. Once groupedLogs is set, those search results replace the
 * grouping of the loaded logs.
 */
package common

import androidx.annotation.StringRes
import app.UserCallLog
import com.evrevia.olelo.callhistory.CallType

/**
 * The call-history list screen's state: the loaded logs, the search results grouped by day
 * (null while no search has run), the selection and an error to show.
 */
data class CallLogsInternalState(
    val isLoading: Boolean = false,
    val logs: List<UserCallLog> = emptyList(),
    val groupedLogs: Map<String, List<CallLogListItem.Entry>>? = null,
    val isSelectionMode: Boolean = false,
    val selectedIds: Set<String> = emptySet(),
    val errorId: Long? = null,
) {
    fun toUiState(): CallLogsUiState {
        // With no search results, logs are grouped by groupKey in the order each key first
        // appears; any mapper result that is not an Entry is dropped.
        val groups = groupedLogs ?: logs.groupBy { it.groupKey }.mapValues { (_, logs) ->
            logs.map { CallLogItemMapper.toListItem(it) }.filterIsInstance<CallLogListItem.Entry>()
        }
        // Selection is applied only here, while rendering, so groups need no rebuild when
        // selectedIds changes. Example: {Today: [a, b]} with b selected gives Header(Today), a,
        // b(selected).
        val items = groups.flatMap { (day, entries) ->
            listOf(CallLogListItem.Header(day)) + entries.map { it.copy(selected = it.id in selectedIds) }
        }
        // canLoadMore is always false from this state.
        return CallLogsUiState(
            items = items,
            callLogs = logs,
            isLoading = isLoading,
            canLoadMore = false,
            isSelectionMode = isSelectionMode,
            selectedIds = selectedIds,
            error = errorId?.let { CallLogsUiState.Error(it, com.evrevia.olelo.R.string.delete_operation_failed) },
        )
    }
}

/** What the call-history list shows. */
data class CallLogsUiState(
    val items: List<CallLogListItem>,
    val callLogs: List<UserCallLog>,
    val isLoading: Boolean,
    val canLoadMore: Boolean,
    val isSelectionMode: Boolean,
    val selectedIds: Set<String>,
    val error: Error?,
) {
    data class Error(val id: Long, @StringRes val messageRes: Int)
}

/** A row of the call-history list: a day's header or one call. */
sealed class CallLogListItem {
    data class Header(val title: String) : CallLogListItem()

    data class Entry(
        val id: String,
        val name: String,
        val number: String,
        val timestamp: Long,
        val durationSeconds: Long,
        val isIncoming: Boolean,
        val isMissed: Boolean,
        val isSpam: Boolean,
        val selected: Boolean = false,
    ) : CallLogListItem()
}

object CallLogItemMapper {
    fun toListItem(callLog: UserCallLog): CallLogListItem {
        // Only CallType.Incoming counts as incoming; any other type takes the callee's name and is
        // never marked missed.
        val incoming = callLog.callType as? CallType.Incoming
        return CallLogListItem.Entry(
            id = callLog.callId,
            name = (if (incoming != null) callLog.callerDisplayName else callLog.calleeDisplayName).displayName,
            number = callLog.formattedNumber.ifEmpty { callLog.number },
            timestamp = callLog.timestamp,
            durationSeconds = callLog.durationSeconds,
            isIncoming = incoming != null,
            isMissed = incoming?.isMissed == true,
            isSpam = callLog.isSpam,
        )
    }
}
