/*
 * Builds the emergency address screen on top of AddressViewModel, which uses the hooks here to
 * read and write a private state flow. The state starts in loading; setAccountDetails ends loading
 * and works out which address to show from the emergency, home and provisional addresses in the
 * account details. updateState merges partial changes passed as StateHolder values, so callers
 * change only the fields they supply. getViewType reads the chosen address to pick a category
 * string for the view, and uiState maps every state change for the screen.
 */
package com.evrevia.olelo.myaccount.viewmodel

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.api.model.account.AccountDataService
import com.evrevia.olelo.api.model.account.AccountDetails
import com.evrevia.olelo.main.ScreenState
import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.UserAddressType
import com.evrevia.olelo.myaccount.UserAddressValidationState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import common.AddressDetails
import common.EmergencyAddressState
import common.EmergencyAddressUiState
import common.ErrorInfoMapper
import common.ScreenSharedState
import common.StateUpdate as StateHolder
import common.isPresent as hasValue
import common.isMissing
import common.toUserAddress
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class EmergencyAddressViewModel @Inject constructor(
    accountDataService: AccountDataService,
    connectivityMonitor: ConnectivityMonitor,
    sharedState: ScreenSharedState
) : AddressViewModel<EmergencyAddressUiState, EmergencyAddressState>(
    accountDataService,
    connectivityMonitor,
    sharedState
) {
    /**
     * isLoading starts as true, so the screen shows loading until setAccountDetails runs with or
     * without details.
     */
    private val state = MutableStateFlow(
        EmergencyAddressState(
            isLoading = true,
            hasConnectivity = connectivityMonitor.isConnected()
        )
    )

    /**
     * Started eagerly, so the UI state is set from the initial loading state at once and then
     * follows every update.
     */
    val uiState: StateFlow<EmergencyAddressUiState> = state
        .map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    override val screenState: ScreenState get() = ScreenState.EmergencyAddressScreen()

    override val viewName: String get() = "account e911 address"

    /**
     * Reads the chosen address, not the home or emergency fields. For example, an EMERGENCY
     * address with NOT_VALIDATED gives "3_e911_provisional", and no address gives "5_no_e911". Any
     * validation state not listed gives an empty string. A HOME address gives
     * "1_confirmed_e911_same_as_home" whatever its validation state, even VALIDATION_IN_PROGRESS.
     */
    override val viewType: String get() {
        val address = state.value.address ?: return "5_no_e911"
        return when (address.type) {
            UserAddressType.HOME -> "1_confirmed_e911_same_as_home"
            UserAddressType.EMERGENCY -> when (address.validationState) {
                UserAddressValidationState.VALIDATED ->
                    "2_confirmed_e911_different_vs_home"
                UserAddressValidationState.NOT_VALIDATED ->
                    "3_e911_provisional"
                UserAddressValidationState.VALIDATION_IN_PROGRESS ->
                    "4_confirmed_e911_and_provisional"
                else -> ""
            }
            else -> "5_no_e911"
        }
    }

    override val isHomeAddress: Boolean
        get() = false

    public override val addressName: String get() = TAG

    override fun updateState(
        isLoading: StateHolder<Boolean>?,
        hasConnectivity: StateHolder<Boolean>?,
        addressUiState: StateHolder<UserAddress?>?,
        errorMessage: StateHolder<ErrorInfoMapper?>?,
        addressSuggestion: StateHolder<AddressDetails?>?,
        needsToPresentAddressConfirmationSuccess: StateHolder<Boolean>?
    ) {
        // a missing holder keeps the current value; nullable fields may be cleared by a holder with null
        this.state.update {
            // For example, passing only a holder with isLoading false changes nothing else, while
            // an errorMessage holder whose value is null clears the error.
            it.copy(
                isLoading = isLoading?.value ?: it.isLoading,
                hasConnectivity = hasConnectivity?.value ?: it.hasConnectivity,
                address = if (addressUiState != null) addressUiState.value else it.address,
                errorMessage = if (errorMessage != null) errorMessage.value else it.errorMessage,
                addressSuggestion = if (addressSuggestion != null) addressSuggestion.value else it.addressSuggestion,
                needsToPresentAddressConfirmationSuccess = needsToPresentAddressConfirmationSuccess?.value
                    ?: it.needsToPresentAddressConfirmationSuccess
            )
        }
    }

    override fun setAccountDetails(accountDetails: AccountDetails?) {
        if (accountDetails != null) {
            // The emergency address from the details is always marked VALIDATED.
            val emergencyAddress = accountDetails.emergencyAddress?.toUserAddress(
                type = UserAddressType.EMERGENCY,
                validationState = UserAddressValidationState.VALIDATED
            )
            // The home address counts as still being checked when it equals the provisional
            // address.
            val homeAddress = accountDetails.homeAddress?.toUserAddress(
                type = UserAddressType.HOME,
                validationState =
                if (accountDetails.homeAddress == accountDetails.provisionalAddress)
                    UserAddressValidationState.VALIDATION_IN_PROGRESS
                else
                    UserAddressValidationState.VALIDATED
            )
            // address shown on screen, chosen from the confirmed and the provisional addresses
            val address = when {
                // This covers no pending provisional address and an emergency address equal to the
                // home address. If both are null they are equal, so the result is a null home
                // address and nothing is shown.
                accountDetails.provisionalAddress.isMissing &&
                    accountDetails.emergencyAddress == accountDetails.homeAddress ->
                    homeAddress
                // With nothing pending and an emergency address that differs from home, the
                // confirmed emergency address is shown as VALIDATED.
                accountDetails.provisionalAddress.isMissing &&
                    accountDetails.emergencyAddress.hasValue ->
                    emergencyAddress
                // A provisional address is pending while an emergency address exists, so the
                // provisional one is shown as in progress. It is typed HOME when it equals the
                // home address, which getViewType reports as "1_confirmed_e911_same_as_home".
                accountDetails.emergencyAddress.hasValue ->
                    accountDetails.provisionalAddress?.toUserAddress(
                        type = if (accountDetails.provisionalAddress == accountDetails.homeAddress)
                            UserAddressType.HOME
                        else
                            UserAddressType.EMERGENCY,
                        validationState = UserAddressValidationState.VALIDATION_IN_PROGRESS
                    )
                else ->
                    accountDetails.provisionalAddress?.toUserAddress(
                        type = UserAddressType.EMERGENCY,
                        validationState = UserAddressValidationState.NOT_VALIDATED
                    )
            }
            // The chosen address and the home and emergency addresses are stored side by side, so
            // later logic can compare them.
            state.update {
                it.copy(
                    isLoading = false,
                    address = address,
                    homeAddress = homeAddress,
                    emergencyAddress = emergencyAddress
                )
            }
        } else {
            // With no account details, loading still ends and every address is cleared, so
            // getViewType then returns "5_no_e911".
            state.update {
                it.copy(
                    isLoading = false,
                    address = null,
                    homeAddress = null,
                    emergencyAddress = null
                )
            }
        }
    }

    companion object {
        private const val TAG = "[emergencyAddress]"
    }
}
