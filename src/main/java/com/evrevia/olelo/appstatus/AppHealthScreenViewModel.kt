/*
 * Drives the app health screen by combining a model of system status events and caller ID activity
 * with the window focus flow into one eagerly shared UI state. On start it records the screen's
 * health level for analytics, registers itself with the status center and asks the caller ID
 * service whether it is active. On stop it unregisters under the same hash-based id, so start and
 * stop calls must pair. The status center pushes new events through onAppStatusEvents, and the tap
 * handlers log, track and navigate to named destinations.
 */
package com.evrevia.olelo.appstatus

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.appstatus.checks.AppHealthState
import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import com.evrevia.olelo.callerid.CallerIdService
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenSharedStateType
import com.evrevia.olelo.main.ScreenState
import common.Analytics
import common.AppHealthModel
import common.AppHealthUiState
import common.AppStatusCenter
import common.AppStatusEventListener
import app.core.Logger
import common.ScreenSharedState
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AppHealthScreenViewModel @Inject internal constructor(
    private val callerIdService: CallerIdService,
    private val appStatusCenter: AppStatusCenter,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState), AppStatusEventListener {

    /**
     * When shared state holds no focus flow, a flow fixed at true is used, so the screen always
     * counts as focused.
     */
    private val windowFocusFlow =
        sharedState.get<StateFlow<Boolean>?>(ScreenSharedStateType.WINDOW_FOCUS_STATE_FLOW)
            ?: MutableStateFlow(true)

    private val mutableUiState = MutableStateFlow(AppHealthModel())

    /**
     * The initial value is built from the current model and focus, so collectors get a complete
     * state before combine emits.
     */
    val uiState: StateFlow<AppHealthUiState> = mutableUiState.combine(windowFocusFlow) { model, hasFocus ->
        model.copy(hasFocus = hasFocus).toUiState()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, mutableUiState.value.copy(hasFocus = windowFocusFlow.value).toUiState())

    /**
     * Tells the status center that this listener only wants system events.
     */
    override fun getEventClasses(): List<KClass<out AppStatusCheck>> = listOf(AppStatusCheck.SystemEvent::class)

    companion object {}

    override val logTag: String
        get() = "[appHealth]"

    override fun onStart() {
        super.onStart()
        // The current statuses are read once here to pick the analytics label, before registering
        // for updates.
        val events = appStatusCenter.statuses(this).filterIsInstance<AppStatusCheck.SystemEvent>()
        val state = when (AppHealthState.from(events)) {
            AppHealthState.POOR -> "poor"
            AppHealthState.FAIR -> "fair"
            AppHealthState.PERFECT -> "perfect"
        }
        Analytics.trackScreenState(name = "app health", state)
        appStatusCenter.register(getInstanceId(), this@AppHealthScreenViewModel)
        viewModelScope.launch {
            // Any result that is not a Success, or a null value, counts as inactive.
            val isActive = (callerIdService.isActive() as? ApiResult.Success<Boolean>)?.data ?: false
            mutableUiState.update { it.copy(isActive = isActive) }
        }
    }

    /**
     * The same instance always gives the same id, so the unregister call in onStop matches the
     * register call in onStart.
     */
    private fun getInstanceId() = hashCode().toString()

    override fun onStop() {
        super.onStop()
        appStatusCenter.unregister(getInstanceId())
    }

    override val screenState: ScreenState get() = ScreenState.Default()

    override fun onAppStatusEvents(events: List<AppStatusCheck>) {
        // Replaces the whole event list with the new one. Any event that is not a SystemEvent is
        // dropped.
        mutableUiState.update { it.copy(events = events.filterIsInstance<AppStatusCheck.SystemEvent>()) }
    }

    fun onFocusChanged(hasFocus: Boolean) {
        Logger.i("[appHealth] onFocusChanged")
        // Only gaining focus notifies the center. Losing focus is just logged.
        if (hasFocus) appStatusCenter.onFocusChanged(this)
    }

    fun onAppStatusEventTapped(event: AppStatusCheck) {
        Logger.i("[appHealth] onAppStatusEventTapped($event)")
        // Support chat is opened directly. Every other event is handled by the status center.
        when (event) {
            is AppStatusCheck.SystemEvent.SupportChat -> navigateTo("support_chat")
            else -> appStatusCenter.onEventTapped(event)
        }
    }

    fun onMoreHelpNeededTapped() {
        Logger.i("[appHealth] onMoreHelpNeededTapped")
        Analytics.trackTap(mediums = "app health", data = "need more help")
        // For example, if SupportChat is among the current events this opens support chat, and
        // otherwise it opens the generic support page.
        if (mutableUiState.value.events.contains(AppStatusCheck.SystemEvent.SupportChat))
            navigateTo("support_chat")
        else navigateTo("support_generic")
    }

    fun onCallForwardingTapped() {
        Logger.i("[appHealth] onCallForwardingTapped")
        Analytics.trackTap(mediums = "app health", data = "call forwarding")
        navigateTo("call_forwarding")
    }

    fun onCallerIdTapped() {
        Logger.i("[appHealth] onCallerIdTapped")
        Analytics.trackTap(mediums = "app health", data = "caller id")
        navigateTo("caller_id")
    }
}
