/*
 * Keeps the home address screen's state in one private MutableStateFlow and publishes it as
 * uiState, a StateFlow mapped through toUiState. The base AddressViewModel drives changes through
 * updateState and setAccountDetails. Both rewrite the state atomically with update, so concurrent
 * writers don't lose each other's fields. The fixed overrides give the base class this screen's
 * name, ScreenState, emergency flag and address label.
 */
package com.evrevia.olelo.myaccount.viewmodel

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.api.model.account.AccountDataService
import com.evrevia.olelo.api.model.account.AccountDetails
import com.evrevia.olelo.main.ScreenState
import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.UserAddressType
import common.AddressDetails
import common.AddressState
import common.ErrorInfoMapper
import common.ScreenSharedState
import common.StateUpdate as StateValueSource
import common.toUserAddress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * [ViewModel] for the account home address screen.
 */
@HiltViewModel
class HomeAddressViewModel @Inject constructor(
    accountDataService: AccountDataService,
    connectivityMonitor: ConnectivityMonitor,
    sharedState: ScreenSharedState,
) : AddressViewModel<AddressUiState, AddressState>(
    accountDataService,
    connectivityMonitor,
    sharedState
) {

    /**
     * Starts out loading, with connectivity sampled once at construction; after that, connectivity
     * changes only when updateState is passed a source for it.
     */
    private val state: MutableStateFlow<AddressState> = MutableStateFlow(
        AddressState(
            true,
            connectivityMonitor.isConnected(),
            null
        )
    )

    /**
     * initialValue is computed from the current state so collectors get a value at once, before
     * the mapped upstream starts in viewModelScope.
     */
    val uiState: StateFlow<AddressUiState> = state.map { it.toUiState() }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = state.value.toUiState()
    )

    override val viewName: String
        get() = "account home address"

    override val screenState: ScreenState get() = ScreenState.HomeAddress()

    override val isHomeAddress: Boolean
        get() = true

    override val addressName: String
        get() = "[homeAddress]"

    /**
     * The nullable fields behave differently from the booleans: a non-null source whose get
     * returns null clears the field. So an errorMessage source holding null removes the error,
     * while an isLoading source holding null leaves isLoading as it was.
     */
    override fun updateState(
        isLoading: StateValueSource<Boolean>?,
        hasConnectivity: StateValueSource<Boolean>?,
        addressUiState: StateValueSource<UserAddress?>?,
        errorMessage: StateValueSource<ErrorInfoMapper?>?,
        addressSuggestion: StateValueSource<AddressDetails?>?,
        needsToPresentAddressConfirmationSuccess: StateValueSource<Boolean>?,
    ) {
        // A null source keeps the current value; the boolean sources also keep it when they hold no value.
        state.update { current: AddressState ->
            current.copy(
                isLoading = isLoading?.let { it.get() } ?: current.isLoading,
                hasConnectivity = hasConnectivity?.let { it.get() } ?: current.hasConnectivity,
                address = if (addressUiState != null) addressUiState.get() else current.address,
                errorMessage = if (errorMessage != null) errorMessage.get() else current.errorMessage,
                addressSuggestion = if (addressSuggestion != null) addressSuggestion.get() else current.addressSuggestion,
                needsToPresentAddressConfirmationSuccess = needsToPresentAddressConfirmationSuccess?.let { it.get() }
                    ?: current.needsToPresentAddressConfirmationSuccess,
            )
        }
    }

    override fun setAccountDetails(accountDetails: AccountDetails?) {
        // Replaces only the address and ends loading; null details or a missing homeAddress clear
        // the address rather than keep the old one.
        state.update { current: AddressState ->
            current.copy(
                address = accountDetails?.homeAddress?.toUserAddress(UserAddressType.HOME),
                isLoading = false,
            )
        }
    }

    companion object
}
