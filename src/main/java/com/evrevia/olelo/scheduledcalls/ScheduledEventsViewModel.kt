/*
 * Holds the scheduled-calls screen's list and passes dial requests to the call manager. Each
 * showing of the view logs an analytics event and reloads calls in a coroutine, merging them into
 * a private state flow whose calls alone are exposed as uiState.
 */
package com.evrevia.olelo.scheduledcalls

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import common.Analytics
import app.core.Logger
import common.ScreenSharedState
import o.CallManager
import o.ScheduledUiState
import o.ScheduledEvent as ScheduledCall
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ScheduledEventsViewModel @Inject constructor(
    private val callManager: CallManager,
    private val scheduledCallManager: ScheduledCallManager,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState) {

    private val mutableState = MutableStateFlow(ScheduledUiState())

    /**
     * Collected eagerly and seeded with the initial calls, so readers see a value before any load
     * finishes.
     */
    val uiState: StateFlow<List<ScheduledCall>> =
        mutableState
            .map { it.calls }
            .stateIn(viewModelScope, SharingStarted.Eagerly, mutableState.value.calls)

    override val logTag: String
        get() = "[scheduledCalls]"

    override val screenState: ScreenState get() = ScreenState.ScheduledCalls()

    override fun onStart() {
        super.onStart()
        Analytics.logEvent("ui_view_shown", mapOf("view_name" to "scheduledCalls"))
        // Runs on every showing, so returning to the screen refreshes the list.
        reloadData()
    }

    fun dialNumber(number: String) {
        Logger.i("$logTag onDialNumber($number)")
        callManager.dialNumber(number, "Scheduled Calls")
    }

    fun reloadData() {
        Logger.i("$logTag reloadData")
        // Tied to viewModelScope, so a pending load is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            val calls = scheduledCallManager.loadScheduledCalls()
            // With overlapping reloads, the last load to finish sets the list.
            mutableState.update { it.withCalls(calls) }
        }
    }

    companion object
}
