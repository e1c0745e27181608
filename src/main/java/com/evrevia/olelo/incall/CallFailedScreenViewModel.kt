/*
 * Backs the screen shown after a call fails, keeping a CallFailedState built from the constructor
 * values and exposing it as CallFailedUiState. Every change goes through mutableUiState and is
 * mapped into uiState, which starts eagerly so it tracks updates from construction. Both retry
 * actions place a new call through inCallService with a source label built from
 * analyticsSourceName, and both refresh the network-availability flag.
 */
package com.evrevia.olelo.incall

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.callerid.CallerIdService
import common.CallFailedState
import common.CallFailedUiState
import o.DeviceInfo
import app.core.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CallFailedScreenViewModel(
    private val callId: String,
    private val displayName: String,
    private val number: String,
    private val analyticsSourceName: String,
    private val endReason: CallEndReason,
    private val inCallService: InCallService,
    private val callerIdService: CallerIdService,
    private val networkConnectivityCheck: DeviceInfo
) : ViewModel() {

    private val mutableUiState =
        MutableStateFlow(
            CallFailedState(
                callId,
                displayName,
                number,
                endReason,
            )
        )

    /**
     * initialValue converts the starting state the same way the map does, so uiState holds a
     * matching value before the first emission is collected.
     */
    val uiState: StateFlow<CallFailedUiState> = mutableUiState.map { it.toUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = mutableUiState.value.toUiState()
        )

    fun onCallAgainTapped() {
        Logger.i("[callDisconnected] onCallAgainTapped")
        // The network flag is refreshed before the retry, and the call is placed whether or not
        // the device reports a connection.
        mutableUiState.update { it.copy(isNetworkAvailable = networkConnectivityCheck.isConnected()) }
        inCallService.placeCall(number, "$analyticsSourceName-call failed-retry call")
    }

    fun onStart() {
        Logger.i("[callDisconnected] onStart")
    }

    fun onStop() {
        Logger.i("[callDisconnected] onStop")
        inCallService.unregisterListener()
    }

    fun onTryWithCallerIdOffTapped() {
        Logger.i("[callDisconnected] onTryWithCallerIdOffTapped")
        viewModelScope.launch {
            val isDismissedResult = callerIdService.updateActiveState(false)
            // The call is retried only when turning caller ID off returns Success. Any other
            // result skips the call, but the network flag below is still refreshed.
            if (isDismissedResult is ApiResult.Success) {
                inCallService.placeCall(number, "$analyticsSourceName-popup call failed-call again with caller id off")
            }
            mutableUiState.update { it.copy(isNetworkAvailable = networkConnectivityCheck.isConnected()) }
        }
    }

    companion object
}
