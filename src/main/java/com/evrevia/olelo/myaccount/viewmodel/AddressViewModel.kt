/*
 * Shared view-model logic for an account address screen, with subclasses supplying the address
 * name, the emergency flag, and how account details and UI state are stored. Saving first verifies
 * the entered address with the account service. An exact match goes straight to confirmation;
 * otherwise the service's version is offered as a suggestion that onConfirmClicked can accept.
 * Confirmation may delete a provisional address, then confirms and reloads account details before
 * showing success. Connectivity changes reach state only between onStart and onStop, and every
 * service failure ends in showError.
 */
package com.evrevia.olelo.myaccount.viewmodel

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.api.model.account.AccountDataService
import com.evrevia.olelo.api.model.account.AccountDetails
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.myaccount.UserAddress
import common.AddressDetails
import common.AddressVerifyMapper
import common.Analytics
import common.CaptionsStateReset as ConnectivityListener
import common.ErrorInfoMapper
import app.core.Logger
import common.ScreenSharedState
import common.StateUpdate
import common.isPresent
import kotlinx.coroutines.launch

abstract class AddressViewModel<T, V>(
    private val accountDataService: AccountDataService,
    private val connectivityMonitor: ConnectivityMonitor,
    sharedState: ScreenSharedState
) : BaseViewModel(sharedState), ConnectivityListener {
    companion object {}
    abstract val viewName: String
    open val viewType: String get() = ""
    abstract val isHomeAddress: Boolean
    abstract val addressName: String
    override val title: String get() = addressName

    abstract fun setAccountDetails(accountDetails: AccountDetails?)
    /**
     * Callers pass only the fields they change and leave the rest null; a value is cleared by
     * wrapping null, as in StateUpdate(null).
     */
    abstract fun updateState(
        isLoading: StateUpdate<Boolean>? = null,
        hasConnectivity: StateUpdate<Boolean>? = null,
        addressUiState: StateUpdate<UserAddress?>? = null,
        errorMessage: StateUpdate<ErrorInfoMapper?>? = null,
        addressSuggestion: StateUpdate<AddressDetails?>? = null,
        needsToPresentAddressConfirmationSuccess: StateUpdate<Boolean>? = null
    )

    override fun onStart() {
        super.onStart()
        Analytics.track("ui_view_shown", mapOf("view_name" to viewName, "view_type" to viewType))
        // onStop removes the listener with this same key, so the two strings must stay identical.
        connectivityMonitor.addListener("[address]", this)
        // Uses the cached details with no network call; fresh details come only through
        // retrieveData.
        setAccountDetails(accountDataService.cachedAccountDetails)
    }

    override fun onStop() {
        super.onStop()
        connectivityMonitor.removeListener("[address]")
    }

    override fun onConnectivityChanged(connected: Boolean) {
        updateState(hasConnectivity = StateUpdate(connected))
    }

    // True when a non-emergency update gave the account a new or changed emergency address while a provisional one remains
    fun needsConfirmation(
        obsoleteAccountDetails: AccountDetails?,
        latestAccountDetails: AccountDetails?
    ): Boolean {
        // The home screen never needs re-confirmation, and a missing snapshot on either side also
        // gives false.
        if (isHomeAddress || obsoleteAccountDetails == null || latestAccountDetails == null) return false
        val oldEmergencyAddress = obsoleteAccountDetails.emergencyAddress
        val newEmergencyAddress = latestAccountDetails.emergencyAddress
        val newProvisionalAddress = latestAccountDetails.provisionalAddress

        // Example: if the old emergency address is null, the new one is set and a provisional
        // address exists, this gives true. If the old and new emergency addresses are equal, it
        // gives false whatever the provisional address is.
        return ((oldEmergencyAddress == null && newEmergencyAddress != null) ||
            (oldEmergencyAddress != null && newEmergencyAddress != null &&
            oldEmergencyAddress != newEmergencyAddress)) && (newProvisionalAddress != null)
    }

    fun onConfirmClicked() {
        // Hides any suggestion and shows loading before the confirm request starts.
        updateState(
            isLoading = StateUpdate(true),
            addressSuggestion = StateUpdate(null)
        )
        confirmAddress()
    }

    fun dismissConfirmation() {
        updateState(needsToPresentAddressConfirmationSuccess = StateUpdate(false))
    }

    fun resetLoading() {
        updateState(
            isLoading = StateUpdate(false),
            addressSuggestion = StateUpdate(null)
        )
    }

    fun onErrorDismissed(errorCode: Long) {
        Logger.i("$addressName did interact with error with code $errorCode")
        updateState(errorMessage = StateUpdate(null))
    }

    fun confirmAddress() {
        viewModelScope.launch {
            // This snapshot is taken before any deletion or confirmation, so needsConfirmation can
            // compare the account before and after.
            val details = accountDataService.cachedAccountDetails

            // Only the emergency screen drops a pending provisional address, and this happens
            // before the confirm call.
            if (!isHomeAddress && details?.provisionalAddress.isPresent) {
                accountDataService.deleteProvisionalAddress()
            }

            when (val confirmationResult = accountDataService.confirmAddress(isHomeAddress)) {
                is ApiResult.Success -> {
                    // The block runs only after a successful refresh, and retrieveData does not
                    // set the details itself in that case, so each branch must do so.
                    retrieveData {
                        val newDetails = accountDataService.cachedAccountDetails
                        if (!needsConfirmation(details, newDetails)) {
                            setAccountDetails(accountDataService.cachedAccountDetails)
                            updateState(needsToPresentAddressConfirmationSuccess = StateUpdate(true))
                        } else {
                            // Another emergency change remains, so the provisional address is
                            // deleted again. Loading stays on, and a plain retrieveData reloads
                            // and sets the details without the success message.
                            accountDataService.deleteProvisionalAddress()

                            updateState(
                                isLoading = StateUpdate(true)
                            )
                            retrieveData()
                        }
                    }
                }
                is ApiResult.Failure -> showError(confirmationResult)
            }
        }
    }

    fun onSave(addressDetails: AddressDetails) {
        Logger.i("$addressName onSave ($addressDetails)")
        updateState(isLoading = StateUpdate(true))
        viewModelScope.launch {
            // The two flags are always opposite: isHomeAddress and its negation (the emergency one).
            val address = AddressVerifyMapper.toAccountAddressToVerify(
                addressDetails,
                isHomeAddress,
                !isHomeAddress
            )
            when (val verifyResult = accountDataService.verifyAddress(address)) {
                is ApiResult.Success -> {
                    val verifiedAddress = verifyResult.value

                    // The match is case-insensitive across all five fields, so "main st" against
                    // "Main St" confirms directly. If the service returns no address, any non-null
                    // entered field fails to match and the suggestion shown is null.
                    if (addressDetails.street.equals(verifiedAddress?.streetAddress, ignoreCase = true) &&
                        addressDetails.extraDetails.equals(verifiedAddress?.optionalStreetAddress, ignoreCase = true) &&
                        addressDetails.city.equals(verifiedAddress?.city, ignoreCase = true) &&
                        addressDetails.state.equals(verifiedAddress?.state, ignoreCase = true) &&
                        addressDetails.zipCode.equals(verifiedAddress?.zipCode, ignoreCase = true)
                    ) {
                        // Loading, set before launch, stays on through confirmation.
                        confirmAddress()
                    } else {
                        val suggestedDetails = verifiedAddress?.let { address ->
                            AddressVerifyMapper.toAddressDetails(address)
                        }
                        // Loading is turned off so the user can accept the suggestion or edit the
                        // address.
                        updateState(
                            isLoading = StateUpdate(false),
                            addressSuggestion = StateUpdate(suggestedDetails)
                        )
                    }
                }
                is ApiResult.Failure -> showError(verifyResult)
            }
        }
    }

    fun retrieveData(block: (suspend () -> Unit)? = null) {
        viewModelScope.launch {
            // Each call launches its own coroutine, so a call made from inside the block runs
            // separately from the outer call.
            when (val accountResult = accountDataService.getAccountDetails(true)) {
                is ApiResult.Success -> {
                    if (block == null) {
                        setAccountDetails(accountResult.value)
                    } else {
                        block()
                    }
                }
                is ApiResult.Failure -> showError(accountResult)
            }
        }
    }

    /**
     * Generic over the result type so any failed call can use it. A missing message becomes an
     * empty string before mapping.
     */
    fun <R> showError(response: ApiResult.Failure<R>) {
        updateState(
            isLoading = StateUpdate(false),
            errorMessage = StateUpdate(
                ErrorInfoMapper.map(response.message ?: "", response.code, response.exception)
            )
        )
    }
}
