/*
 * Drives the caller ID screen through CallerIdService: on each start it reads the validated
 * number (none means not enrolled), enrolment reads it again, and the toggle turns caller ID on or
 * off at the backend. A failed request shows the error until it is acknowledged.
 * The older caller ID screen (CallerIdActivity) binds the same state and observes the two events
 * its load raises. (CallerIdViewModel.java is the older copy of this class; this one is built.)
 */
package com.evrevia.olelo.callerid

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import app.core.LiveEvent
import com.evrevia.olelo.main.BaseViewModel
import common.Analytics
import common.CallerIdUiState
import common.ScreenSharedState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CallerIdViewModel @Inject internal constructor(
    private val callerIdService: CallerIdService,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState) {
    private val state = MutableStateFlow(CallerIdUiState(isLoading = true))
    val uiState: StateFlow<CallerIdUiState> = state.asStateFlow()

    /** The older screen's no-network message; true closes the screen with it. */
    val failureEvent = LiveEvent<Boolean>()

    /** The older screen's error message for any other failure; true closes the screen with it. */
    val errorEvent = LiveEvent<Boolean>()

    override val logTag: String
        get() = "[callerId]"

    override fun onStart() {
        super.onStart()
        Analytics.logEvent("ui_view_shown", mapOf("view_name" to "caller id"))
        refresh()
    }

    fun onEnrollTaped() {
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (callerIdService.enroll()) {
                is ApiResult.Success -> refresh()
                is ApiResult.Failure -> state.update { it.copy(isLoading = false, hasError = true) }
            }
        }
    }

    fun onActivateToggled(enabled: Boolean) {
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (callerIdService.updateActiveState(enabled)) {
                is ApiResult.Success -> state.update {
                    it.copy(isLoading = false, state = if (enabled) CallerIdState.ACTIVE else CallerIdState.INACTIVE)
                }
                is ApiResult.Failure -> state.update { it.copy(isLoading = false, hasError = true) }
            }
        }
    }

    fun onErrorMessageAcknowledged() {
        state.update { it.copy(hasError = false) }
    }

    /**
     * The older screen's load of the validated number: the state as on start, and a failure also
     * raised as failureEvent when offline, else as errorEvent.
     */
    fun loadValidatedNumber() {
        state.update { it.copy(isLoading = true) }
        refresh { failure ->
            val event = if (failure.code == ApiResult.Failure.CODE_OFFLINE) failureEvent else errorEvent
            event.value = true
        }
    }

    private fun refresh(onFailure: (ApiResult.Failure<*>) -> Unit = {}) {
        viewModelScope.launch {
            when (val result = callerIdService.getNumberActiveStatus()) {
                is ApiResult.Success -> {
                    val (number, active) = result.value
                    state.update {
                        it.copy(
                            isLoading = false,
                            callerIdNumber = number,
                            state = when {
                                number == null -> CallerIdState.NOT_ENROLLED
                                active -> CallerIdState.ACTIVE
                                else -> CallerIdState.INACTIVE
                            },
                        )
                    }
                }
                is ApiResult.Failure -> {
                    state.update { it.copy(isLoading = false, hasError = true) }
                    onFailure(result)
                }
            }
        }
    }
}
