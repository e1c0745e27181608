/*
 * Holds the call-forwarding screen state and forwards user actions to CallForwardingService. A
 * private MutableStateFlow of CallForwardingState is mapped through toUiState into the public
 * uiState StateFlow. onStart logs analytics and copies the service's enabled flag into the state.
 * The tap handlers log the action and call the service's enable or disable.
 */
package com.evrevia.olelo.callforwarding

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import common.Analytics
import common.CallForwardingService
import common.CallForwardingState
import common.CallForwardingUiState
import app.core.Logger
import common.ScreenSharedState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CallForwardingViewModel @Inject constructor(
    private val callForwardingService: CallForwardingService,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState) {
    companion object

    private val mutableState = MutableStateFlow(CallForwardingState())
    val uiState: StateFlow<CallForwardingUiState> = mutableState
        .map { state -> state.toUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Companion.WhileSubscribed(),
            initialValue = mutableState.value.toUiState(),
        )

    override val logTag: String
        get() = "[callForwarding]"

    override val screenState: ScreenState get() {
        return ScreenState.Default()
    }

    override fun onStart() {
        super.onStart()

        Analytics.logEvent("call_forwarding_opened")
        Analytics.track("ui_view_shown", mapOf("view_name" to "callForwarding"))

        // update applies the change atomically against concurrent writers. Reading the service on
        // every start keeps the toggle in step with changes made while the screen was stopped.
        mutableState.update { state -> state.withEnabled(callForwardingService.isEnabled()) }
    }

    fun onDisableTapped() {
        Logger.i("[callForwarding] onDisableTapped")
        Analytics.logEvent("call_forwarding_disabled")
        callForwardingService.disable()
        mutableState.update { state -> state.withEnabled(callForwardingService.isEnabled()) }
    }

    fun onEnableTapped() {
        Logger.i("[callForwarding] onEnableTapped")
        Analytics.logEvent("call_forwarding_enabled")
        callForwardingService.enable()
        mutableState.update { state -> state.withEnabled(callForwardingService.isEnabled()) }
    }
}
