/*
 * Drives the account deactivation screen: a private state flow starts with the current
 * connectivity and the cached phone number, and is mapped into the UI state the screen observes.
 * While the screen is active, connectivity changes arrive through a listener registered in
 * onStart and removed in onStop, and each one updates only the connected flag. A
 * deactivation request runs in viewModelScope, records any failure and then always logs the user
 * out, while call forwarding is reached by navigation.
 */
package com.evrevia.olelo.myaccount.viewmodel

import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.api.model.account.AccountDataService
import com.evrevia.olelo.auth.LogoutManager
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
import common.CaptionsStateReset
import common.DeactivateAccountState
import common.DeactivateAccountUiState
import app.core.Logger
import common.ScreenSharedState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class DeactivateAccountViewModel @Inject constructor(
    private val connectivityMonitor: ConnectivityMonitor,
    private val accountDataService: AccountDataService,
    private val logoutManager: LogoutManager,
    sharedState: ScreenSharedState
) : BaseViewModel(sharedState), CaptionsStateReset {

    /**
     * Seeded once at construction; when no account details are cached, the phone number is an
     * empty string rather than null.
     */
    private val state = MutableStateFlow(
        DeactivateAccountState(
            connected = connectivityMonitor.isConnected(),
            phoneNumber = accountDataService.cachedAccountDetails?.phoneNumber.orEmpty(),
        )
    )

    /**
     * Started eagerly in viewModelScope, so the first UI state exists before anyone collects, and
     * every later state update is mapped until the scope ends.
     */
    val uiState: StateFlow<DeactivateAccountUiState> = state
        .map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    override val screenState: ScreenState get() = ScreenState.DeactivateAccountScreen()

    override fun onStart() {
        super.onStart()
        Analytics.trackScreen("account deactivate")
        // Registered under TAG so that onStop can remove this same listener by key.
        connectivityMonitor.addListener(TAG, this)
    }

    override fun onStop() {
        super.onStop()
        connectivityMonitor.removeListener(TAG)
    }

    override fun onConnectivityChanged(isConnected: Boolean) {
        Logger.i("$TAG onConnectivityChange:$isConnected")
        // Copies the state and changes only the connected flag, so the phone number is kept.
        state.update {
            it.copy(connected = isConnected)
        }
    }

    override val logTag: String get() = TAG

    fun deactivateAccount() {
        Analytics.trackEvent("account_deactivation_requested")
        viewModelScope.launch {
            // Every result other than Success, whatever its type, is treated as a failure.
            when (accountDataService.deactivateAccount()) {
                is ApiResult.Success ->
                    Logger.i("$TAG account deactivation request was successful")
                else -> {
                    // A Throwable is built here because nothing was thrown, so that the failure
                    // still shows up in crash reports.
                    FirebaseCrashlytics.getInstance()
                        .recordException(Throwable("account deactivation request has failed"))
                    Logger.w("$TAG account deactivation request has failed")
                }
            }
            // log out whatever the outcome of the deactivation request
            logoutManager.performLogout(isAccountDeactivation = true)
        }
    }

    fun manageCallForwarding() {
        Logger.i("$TAG onManageCallForwardingTapped")
        navigateTo("call_forwarding")
    }

    companion object {
        private const val TAG = "[DeactivateAccount]"
    }
}
