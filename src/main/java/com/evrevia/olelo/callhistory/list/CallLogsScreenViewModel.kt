/*
 * Holds the state of the call-history list screen and turns it into the UI state and top-bar
 * actions. On start it reloads logs from the service and registers itself as a listener. After one
 * second it clears the screen's badge and the missed-call count. On stop it unregisters. User
 * actions (filtering, selection, deletion, refresh) all update one internal state flow. Every
 * change that affects the top bar ends with updateContextActions(), so the bar is rebuilt from the
 * current state.
 */
package com.evrevia.olelo.callhistory.list

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.callhistory.CallLogsService
import com.evrevia.olelo.main.AppScreenContextActionsState
import com.evrevia.olelo.main.AppScreenType
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import common.Analytics
import app.UserCallLog as CallLog2
import common.CallLogItemMapper
import common.CallLogListItem
import common.CallLogsInternalState
import common.CallLogsListener
import common.InAppBadgeHolder
import app.core.Logger
import common.ScreenSharedState

import org.linphone.notifications.NotificationsManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CallLogsScreenViewModel @Inject constructor(
    private val callLogsService: CallLogsService,
    private val inAppBadgeHolder: InAppBadgeHolder,
    private val notificationsManager: NotificationsManager,
    sharedState: ScreenSharedState
) : BaseViewModel(sharedState), CallLogsListener {
    companion object {
        private const val TAG = "[callHistory]"
    }

    private var logCount: Int = 0

    private var searchJob: Job? = null

    /**
     * Starts with isLoading true, so the first state shown is a loading one until reloadCallLogs
     * publishes real logs.
     */
    private val mutableUiState = MutableStateFlow(CallLogsInternalState(isLoading = true))
    /**
     * Each internal state is mapped through toUiState. The initial value is computed from the
     * current internal value, so uiState.value is usable before anything collects it.
     */
    val uiState = mutableUiState.map { it.toUiState() }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        mutableUiState.value.toUiState()
    )

    override fun onStart() {
        super.onStart()
        Analytics.logScreenView(name = "calls history")

        // Reload call logs whenever user comes back to screen listing call history
        reloadCallLogs()
        // The badge and missed-count reset runs in viewModelScope after a one-second delay. If
        // that scope is cancelled first, the reset never happens.
        viewModelScope.launch {
            delay(1.seconds)
            run {
                inAppBadgeHolder.setBadgeCount(AppScreenType.CALLS_HISTORY, 0)
                callLogsService.resetMissedCallsCount()
                notificationsManager.dismissMissedCallNotification()
            }
        }

        // The listener is keyed by TAG, and onStop unregisters with the same key, so the two must
        // stay identical.
        callLogsService.registerListener(TAG, this)
    }

    override fun onStop() {
        super.onStop()
        callLogsService.unregisterListener(TAG)
    }

    override val logTag: String = TAG

    /**
     * Service pushes replace the whole logs list. They do not touch the selection, so selected ids
     * can refer to logs that are no longer present.
     */
    override fun onCallLogsUpdated(logs: List<CallLog2>) {
        viewModelScope.launch {
            mutableUiState.update { it.copy(logs = logs) }
            updateContextActions()
        }
    }

    /**
     * Results go into groupedLogs, leaving logs untouched, so clearing the filter does not need a
     * reload.
     */
    fun onFilterTextChanged(text: String) {
        Logger.d("${TAG} filter changed: $text")
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val filteredLogs = callLogsService.searchCallLogs(text)
            // Group the matching entries by key, keeping only plain call-log list items
            val groupedLogs = filteredLogs
                .groupBy { it.groupKey }
                .mapValues { entry ->
                    entry.value.map { callLog ->
                        CallLogItemMapper.toListItem(callLog)
                    }.filterIsInstance<CallLogListItem.Entry>()
                }

            mutableUiState.update {
                it.copy(
                    groupedLogs = groupedLogs
                )
            }
        }
    }

    fun onItemClicked(id: String) {
        Logger.i("${TAG} call-log [$id] tapped")
        Analytics.logEvent(screenName = "calls history",
            name = "call history")

        navigateTo("call_history/$id")
    }

    /**
     * The new set is built from a copy of the current selection. Adding an id that is already
     * there, or removing one that is absent, leaves it unchanged.
     */
    fun onSelectionToggled(id: String, isSelected: Boolean) {
        Logger.i("${TAG} call-log [$id] selection toggled to $isSelected")

        val newSelection = mutableUiState.value.selectedIds.toMutableSet()
        if (isSelected) {
            Analytics.logEvent(screenName = "calls history", name = "select")
            newSelection.add(id)
        } else {
            Analytics.logEvent(screenName = "calls history", name = "deselect")
            newSelection.remove(id)
        }

        // Any toggle forces selection mode on, even one that deselects the last item.
        mutableUiState.update {
            it.copy(
                isSelectionMode = true,
                selectedIds = newSelection
            )
        }
        updateContextActions()
    }

    /**
     * The id is only logged; any acknowledgement clears whatever error is set.
     */
    fun onErrorAcknowledged(id: Long) {
        Logger.i("${TAG} did acknowledge error with id=$id")
        mutableUiState.update {
            it.copy(
                errorId = null
            )
        }
    }

    /**
     * In selection mode the title is an empty string and navigation is CANCEL; otherwise the title
     * is null and navigation is MENU. With no logs there are no actions. Otherwise there is
     * exactly one: EDIT outside selection mode, SELECT_ALL when nothing is selected, and
     * DESELECT_ALL once at least one item is.
     */
    override val screenState: ScreenState get() =
        ScreenState.TopBar(
            title = if (uiState.value.isSelectionMode) "" else null,
            navAction = if (uiState.value.isSelectionMode) AppScreenContextActionsState.NavigationAction.CANCEL else AppScreenContextActionsState.NavigationAction.MENU,
            actions = if (uiState.value.callLogs.isEmpty()) emptyList() else
                listOf(
                    if (!uiState.value.isSelectionMode)
                        AppScreenContextActionsState.NavigationAction.EDIT
                    else if (uiState.value.selectedIds.isEmpty()) {
                        AppScreenContextActionsState.NavigationAction.SELECT_ALL
                    } else {
                        AppScreenContextActionsState.NavigationAction.DESELECT_ALL
                    }
                )
        )

    fun onDeleteItems(idsToDelete: List<String>) {
        Logger.i(
            "${TAG} Preparing to delete call logs with ids: $idsToDelete"
        )

        // Selection is cleared only after deleteCallLogs returns, in the same coroutine.
        viewModelScope.launch {
            callLogsService.deleteCallLogs(idsToDelete)
            mutableUiState.update { state -> state.copy(groupedLogs = state.groupedLogs?.mapValues { (_, entries) -> entries.filter { it.id !in idsToDelete } }?.filterValues { it.isNotEmpty() }) }
            cancelSelection()
        }
    }

    /**
     * Returns false for actions it does not handle, so the caller can treat them itself.
     */
    override fun handleNavigationAction(action: AppScreenContextActionsState.NavigationAction): Boolean {

        when (action) {
            AppScreenContextActionsState.NavigationAction.EDIT -> {
                Analytics.logEvent(screenName = "call history", name = "edit")
                enterSelectionMode()
            }

            AppScreenContextActionsState.NavigationAction.CANCEL -> {
                Analytics.logEvent(screenName = "call history", name = "cancel")
                cancelSelection()
            }

            AppScreenContextActionsState.NavigationAction.SELECT_ALL -> {
                Analytics.logEvent(screenName = "call history", name = "select all")
                selectAll()
            }

            AppScreenContextActionsState.NavigationAction.DESELECT_ALL -> {
                Analytics.logEvent(screenName = "call history", name = "deselect all")
                deselectAll()
            }

            else -> return false
        }

        return true
    }

    fun onLoadMoreRequested() {
        Logger.i("${TAG} on load more requested")
    }

    /**
     * Also drops any selection, since a reload can change which ids exist.
     */
    fun onRefreshRequested() {
        Logger.i("${TAG} refresh requested")

        reloadCallLogs()
        cancelSelection()
    }

    fun cancelSelection() {
        Logger.i("${TAG} selection mode canceled")

        mutableUiState.update {
            it.copy(
                isSelectionMode = false,
                selectedIds = emptySet()
            )
        }
        updateContextActions()
    }

    fun enterSelectionMode() {
        Logger.i("${TAG} selection mode activated")

        mutableUiState.update {
            it.copy(
                isSelectionMode = true
            )
        }
        updateContextActions()
    }

    fun selectAll() {
        Logger.i("${TAG} on select all")

        // Selects every loaded log id, not only those in the current filtered groups.
        mutableUiState.update {
            val newSelection = it.logs
                .map { item ->
                    item.callId
                }.toSet()
            it.copy(
                selectedIds = newSelection
            )
        }
        updateContextActions()
    }

    fun deselectAll() {
        Logger.i("${TAG} on deselect all")

        mutableUiState.update {
            it.copy(
                selectedIds = emptySet()
            )
        }
        updateContextActions()
    }

    /**
     * limit is passed straight through as maxLimit, so null means no limit is given to the
     * service.
     */
    fun reloadCallLogs(limit: Int? = null) {
        // isLoading is set synchronously, before the coroutine starts, so the loading state
        // appears at once.
        mutableUiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val logs = callLogsService.get(
                maxLimit = limit,
                preferCache = false
            )
            Logger.i("${TAG} Preparing update with ${logs.size} call logs [max limit=$limit]")

            delay(50.milliseconds)

            mutableUiState.update {
                it.copy(
                    logs = logs,
                    isLoading = false
                )
            }

            // logCount records the size of the last completed reload.
            logCount = logs.size
            // The top-bar actions depend on whether logs are empty, so they are rebuilt after each
            // reload.
            updateContextActions()
        }
    }
}
