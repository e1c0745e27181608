/*
 * Holds the account screen's state in one MutableStateFlow of AccountState and exposes it as
 * uiState, mapped through AccountUiStateFlow. Showing the screen logs a view event, starts a fetch
 * and registers for connectivity changes, and hiding it unregisters. retrieveData marks the state
 * in transit. A coroutine then asks AccountDataService for details and either builds the name and
 * addresses via updateAccountDetails or stores mapped error info. Every state change goes through
 * a compare-and-set loop on the same flow, so updates from callbacks, coroutines and UI calls
 * don't overwrite each other.
 */
package com.evrevia.olelo.myaccount.viewmodel

import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.api.model.account.AccountDataService
import com.evrevia.olelo.api.model.account.AccountDetails
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import com.evrevia.olelo.myaccount.UserAddressType
import com.evrevia.olelo.myaccount.UserAddressValidationState
import com.evrevia.olelo.utils.AsyncDataState
import kotlinx.coroutines.flow.SharingStarted
import o.AccountState
import common.Analytics
import common.CaptionsStateReset
import common.ErrorInfoMapper
import app.core.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import common.ScreenSharedState
import common.isPresent
import common.isMissing
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.stateIn
import common.toUserAddress
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AccountViewModel @Inject constructor(
    private val connectivityMonitor: ConnectivityMonitor,
    private val accountDataService: AccountDataService,
    sharedState: ScreenSharedState
) : BaseViewModel(sharedState),
    CaptionsStateReset {


    companion object {
        private const val LOG_TAG = "[Account]"
    }

    /**
     * Starts IN_TRANSIT because onStart fetches right away. isConnected is sampled once here and
     * refreshed on each fetch and each connectivity callback.
     */
    private val mutableState =
        MutableStateFlow(AccountState(state = AsyncDataState.IN_TRANSIT, isConnected = connectivityMonitor.isConnected()))
    /**
     * The initial value is mapped from the flow's current value, so collectors get a UI state
     * before the upstream is collected.
     */
    val uiState = AccountUiStateFlow(mutableState).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = mutableState.value.toUiState()
    )

    override val screenState: ScreenState
        get() = ScreenState.DefaultDestination()

    override fun onStart() {
        super.onStart()
        Analytics.logEvent("ui_view_shown", mapOf("view_name" to "account"))
        retrieveData()
        // Registered under LOG_TAG, so onStop must remove it with the same key.
        connectivityMonitor.addListener(LOG_TAG, this)
    }

    override fun onStop() {
        super.onStop()
        connectivityMonitor.removeListener(LOG_TAG)
    }

    // Connectivity listener implementation
    override fun onConnectivityChanged(isConnected: Boolean) {
        Logger.i("$LOG_TAG onConnectivityChange:$isConnected")

        // A reconnect triggers a fresh fetch, and the flag update below still runs whichever way
        // connectivity changed.
        if (isConnected) retrieveData()
        // Retries until no other writer changed the state between reading and swapping, so fields
        // set concurrently aren't lost.
        do {
            val value = mutableState.value
        } while (!mutableState.compareAndSet(value, value.copy(isConnected = isConnected)))
    }

    override val logTag: String = "[Account]"

    private fun updateAccountDetails(response: ApiResult.Success<AccountDetails>) {
        Logger.i("$LOG_TAG preparing account data for rendering")

        val response = response.value
        
        // A present home address is always marked VALIDATED.
        val homeAddress = response.homeAddress?.let {
            it.toUserAddress(
                UserAddressType.HOME,
                UserAddressValidationState.VALIDATED
            )
        }

        // Chooses the emergency address. With no provisional address, the stored emergency address
        // is used, reusing the home entry when the two are equal. A provisional address with no
        // emergency address becomes NOT_VALIDATED. When both are present, the provisional one
        // becomes VALIDATION_IN_PROGRESS.
        val emergencyAddress = when {
            response.provisionalAddress.isMissing -> {
                if (response.emergencyAddress.isPresent) {
                    if (response.emergencyAddress == response.homeAddress) {
                        Logger.i("$LOG_TAG emergency address is the same as home address")
                        // Reuses the home entry, so it keeps type HOME rather than EMERGENCY.
                        homeAddress?.copy()
                    } else {
                        Logger.i("$LOG_TAG emergency address is different than home address")
                        response.emergencyAddress?.toUserAddress(
                            UserAddressType.EMERGENCY,
                            UserAddressValidationState.VALIDATED
                        )
                    }
                } else {
                    null
                }
            }

            response.emergencyAddress.isMissing -> {
                Logger.i("$LOG_TAG emergency address is missing")
                response.provisionalAddress?.toUserAddress(
                    UserAddressType.EMERGENCY,
                    UserAddressValidationState.NOT_VALIDATED
                )
            }

            else -> {
                Logger.i("$LOG_TAG provisional address is being validated")
                response.provisionalAddress?.toUserAddress(
                    UserAddressType.EMERGENCY,
                    UserAddressValidationState.VALIDATION_IN_PROGRESS
                )
            }
        }

        do {
            val value = mutableState.value
            // Missing name parts become empty strings around a fixed space, so firstName "Ann"
            // with a null lastName gives "Ann ", and both null give " ".
            val newValue = value.copy(
                name = "${response.firstName ?: ""} ${response.lastName ?: ""}",
                userName = response.userName,
                phoneNumber = response.phoneNumber,
                oleloNumber = response.oleloNumber,
                homeAddress = homeAddress,
                emergencyAddress = emergencyAddress,
                state = AsyncDataState.RECEIVED
            )
        } while (!mutableState.compareAndSet(value, newValue))
    }

    fun navigateToEmergencyAddress() {
        navigateTo("emergency_address")
    }

    fun navigateToHomeAddress() {
        navigateTo("home_address")
    }

    fun navigateToChangePassword() {
        navigateTo("change_password")
    }

    fun navigateToAccountDeactivation() {
        navigateTo("account_deactivation")
    }

    /**
     * errorCode is only logged, and any error is cleared.
     */
    fun dismissError(errorCode: Long) {
        Logger.i("$LOG_TAG did interact with error with code $errorCode")
        do {
            val value = mutableState.value
        } while (!mutableState.compareAndSet(value, value.copy(errorInfo = null)))
    }

    fun clearError() {
        do {
            val value = mutableState.value
        } while (!mutableState.compareAndSet(value, value.copy(isPending = false, errorInfo = null)))
    }

    fun markPending() {
        do {
            val value = mutableState.value
        } while (!mutableState.compareAndSet(value, value.copy(isPending = true)))
    }

    fun retrieveData() {
        Logger.i("$LOG_TAG retrieving account data")
        // Resets to IN_TRANSIT and drops any old error before the request, so the screen shows
        // loading instead of the previous failure.
        do {
            val value = mutableState.value
        } while (!mutableState.compareAndSet(
                value,
                value.copy(state = AsyncDataState.IN_TRANSIT, errorInfo = null, isConnected = connectivityMonitor.isConnected())
            )
        )

        viewModelScope.launch {
            when (val response = accountDataService.getAccountDetails()) {
                is ApiResult.Success -> updateAccountDetails(response)
                is ApiResult.Failure -> {
                    do {
                        val value = mutableState.value
                    } while (!mutableState.compareAndSet(
                            value,
                            value.copy(
                                state = AsyncDataState.RECEIVED,
                                errorInfo = ErrorInfoMapper.getAPIErrorInfo(response.error ?: "", 1234L)
                            )
                        )
                    )
                }
            }
        }
    }
}
