/*
 * Drives the onboarding step where the user enters a home address and an optional emergency
 * address, has each one checked by CreateAccountService, and then picks and confirms a phone area
 * code. All screen data lives in one MutableStateFlow of InputAddressState, which is mapped
 * through toUiState for the view. The save path runs saveAddress, then verifyAddress, then either
 * a corrected-address suggestion or confirmAddress. A confirmed home address then triggers
 * retrieveAvailableAreaCodes, and onAreaCodeSelected finishes the step. Every failure goes through
 * handleResponseError, which clears processingUserInput and sets errorInfo.
 */
package com.evrevia.olelo.onboarding.address

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.endpoints.InAppSessionError
import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.UserAddressType
import com.evrevia.olelo.myaccount.UserAddressValidationState
import com.evrevia.olelo.onboarding.CreateAccountService
import com.evrevia.olelo.onboarding.PhoneNumberVerificationService
import com.evrevia.olelo.signup.UserSignupScreenState
import common.AddressDetails
import common.AppPreferences
import common.AppStateTracker
import common.ErrorInfoMapper
import common.InputAddressState
import app.core.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import common.AddressVerifyMapper
import common.toUserAddress
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class InputAddressScreenViewModel @Inject constructor(
    private val createAccountService: CreateAccountService,
    private val appPrefs: AppPreferences,
    private val phoneNumberVerificationService: PhoneNumberVerificationService,
    private val appStateTracker: AppStateTracker,
) : ViewModel() {
    /**
     * The initial state takes both addresses from createAccountService and the first name from
     * prefs. A null first name becomes an empty string.
     */
    private val uiStateFlow: MutableStateFlow<InputAddressState> = MutableStateFlow(
        InputAddressState(
            homeAddress = createAccountService.getHomeAddress(),
            emergencyAddress = createAccountService.getEmergencyAddress(),
            userFirstName = appPrefs.getString("firstName", "", "olelo_intro_prefs")
                ?: ""
        )
    )
    /**
     * The initial value is computed from the current uiStateFlow value, so collectors get a state
     * at once. Eagerly keeps the mapping running for the whole lifetime of viewModelScope.
     */
    val uiState = uiStateFlow.map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, uiStateFlow.value.toUiState())

    fun onStart() {
        Logger.i("[inputAddress] onStart")
        appStateTracker.trackScreen(UserSignupScreenState.INPUT_USER_ADDRESS_SCREEN)
        // The saved phone number is read again on every onStart. An area code is derived only when
        // that number is non-null and non-empty; otherwise potentialAreaCode is null.
        uiStateFlow.update {
            val savedPhoneNumber = phoneNumberVerificationService.getSavedPhoneNumber()
            it.copy(
                savedPhoneNumber = savedPhoneNumber,
                potentialAreaCode = if (!savedPhoneNumber.isNullOrEmpty()) {
                    createAccountService.formatAreaCode(savedPhoneNumber)
                } else null
            )
        }
    }

    fun onStop() {
        Logger.i("[inputAddress] onStop")
    }

    fun onCancelEmergencyAddressEditTapped() {
        Logger.i("[inputAddress] onCancelEmergencyAddressEditTapped")
        // Cancelling an edit keeps a VALIDATED emergency address. Any other emergency address is
        // thrown away and replaced by a blank EMERGENCY UserAddress.
        uiStateFlow.update {
            it.copy(
                editingEmergencyAddress = false,
                emergencyAddress = if (it.emergencyAddress.validationState != UserAddressValidationState.VALIDATED) UserAddress(
                    type = UserAddressType.EMERGENCY,
                ) else it.emergencyAddress
            )
        }
    }

    fun onEditAddressTapped(userAddressType: UserAddressType) {
        Logger.i("[inputAddress] onEditAddressTapped($userAddressType)")
        // Starting an edit clears the pending corrected-address suggestion and the busy flag.
        // editingEmergencyAddress becomes true only for EMERGENCY, so editing the home address
        // switches emergency editing off.
        uiStateFlow.update {
            it.copy(
                processingUserInput = false,
                correctedAddressInfo = null,
                useAreaCodeSelectionDialogInsteadOfList = false,
                editingEmergencyAddress = userAddressType == UserAddressType.EMERGENCY
            )
        }
    }

    fun onErrorMessageAcknowledged() {
        Logger.i("[inputAddress] onErrorMessageAcknowledged")
        uiStateFlow.update { it.copy(errorInfo = null) }
    }

    fun onSaveEmergencyAddressTapped(addressDetails: AddressDetails) {
        Logger.i("[inputAddress] onSaveEmergencyAddressTapped")
        // This flag is set before saving. A later onSaveHomeAddressTapped reads it and then leaves
        // the emergency slot out of the save.
        uiStateFlow.update {
            it.copy(skippingEmergencyAddress = true)
        }
        saveAddress(
            false, true,
            addressDetails
        )
    }

    fun onSaveHomeAddressTapped(addressDetails: AddressDetails) {
        Logger.i("[inputAddress] onSaveHomeAddressTapped")
        // isEmergency is the inverse of skippingEmergencyAddress. With the flag false, the home
        // details are also written into the emergency address and verified along with it.
        saveAddress(
            true,
            !uiStateFlow.value.skippingEmergencyAddress,
            addressDetails
        )
    }

    fun onAreaCodeSelected(areaCode: String) {
        Logger.i("[inputAddress] didSelectAreaCode: $areaCode")
        // The busy flag stays set until the launched call ends in showConfirmedAreaCode or
        // handleResponseError.
        uiStateFlow.update { it.copy(processingUserInput = true, useAreaCodeSelectionDialogInsteadOfList = false) }
        viewModelScope.launch {
            when (val result = createAccountService.confirmAreaCode(areaCode)) {
                is ApiResult.Success -> {
                    showConfirmedAreaCode()
                }

                is ApiResult.Failure -> handleResponseError(result)
            }
        }
    }

    fun onUseEmergencyAddressTapped(use: Boolean) {
        Logger.i("[inputAddress] onUseEmergencyAddressTapped($use)")
        // The argument is stored directly as skippingEmergencyAddress.
        uiStateFlow.update {
            it.copy(skippingEmergencyAddress = use)
        }
    }

    private suspend fun confirmAddress(isHome: Boolean, isEmergency: Boolean) {
        Logger.i("[inputAddress] confirming address (isHomeAddress=$isHome, isEmergencyAddress=$isEmergency)")
        // Only reached from saveAddress's coroutine, after the verified address matched what the
        // user typed.
        when (val result = createAccountService.confirmAddress(isHome, isEmergency)) {
            is ApiResult.Success -> {
                // The home branch leaves processingUserInput true because
                // retrieveAvailableAreaCodes clears it once the codes or an error arrive.
                if (isHome) {
                    // This branch marks the home address VALIDATED, and the emergency address
                    // only when isEmergency is true.
                    uiStateFlow.update {
                        it.copy(
                            homeAddress = it.homeAddress.copy(validationState = UserAddressValidationState.VALIDATED),
                            emergencyAddress = if (isEmergency) it.emergencyAddress.copy(validationState = UserAddressValidationState.VALIDATED) else it.emergencyAddress,
                        )
                    }
                    retrieveAvailableAreaCodes() //Next step
                }
                else {
                    // A confirmed emergency-only save ends emergency edit mode and clears the busy
                    // flag.
                    uiStateFlow.update {
                        it.copy(
                            processingUserInput = false,
                            emergencyAddress = it.emergencyAddress.copy(validationState = UserAddressValidationState.VALIDATED),
                            editingEmergencyAddress = false,
                        )
                    }
                }
            }

            is ApiResult.Failure -> handleResponseError(result)
        }
    }

    fun retrieveAvailableAreaCodes() {
        Logger.i("[inputAddress] retrieveAvailableAreaCodes")
        viewModelScope.launch {
            when (val result = createAccountService.getAreaCodes()) {
                is ApiResult.Success -> {
                    // useAreaCodeSelectionDialogInsteadOfList is true only for a non-empty result.
                    // For example, an empty list gives false.
                    uiStateFlow.update {
                        it.copy(
                            availableAreaCodes = result.value, processingUserInput = false,
                            useAreaCodeSelectionDialogInsteadOfList = !result.value.isEmpty()
                        )
                    }
                }

                is ApiResult.Failure -> handleResponseError(result)
            }
        }
    }

    fun saveAddress(isHome: Boolean, isEmergency: Boolean, addressDetails: AddressDetails) {
        Logger.i("[inputAddress] saveAddressTapped")
        // The update is applied before the network call. Only the slots selected by isHome and
        // isEmergency are replaced with VALIDATION_IN_PROGRESS copies, and any earlier suggestion
        // is cleared.
        uiStateFlow.update {
            it.copy(
                processingUserInput = true,
                homeAddress = if (isHome) addressDetails.toUserAddress(
                    UserAddressType.HOME,
                    UserAddressValidationState.VALIDATION_IN_PROGRESS
                )
                else it.homeAddress,
                emergencyAddress = if (isEmergency) addressDetails.toUserAddress(
                    UserAddressType.EMERGENCY,
                    UserAddressValidationState.VALIDATION_IN_PROGRESS
                )
                else it.emergencyAddress,
                correctedAddressInfo = null
            )
        }

        viewModelScope.launch {
            when (val result =
                createAccountService.verifyAddress(isHome, isEmergency, addressDetails)) {
                is ApiResult.Failure -> {

                    // A CHECK_ADDRESS error sets the home address to NOT_VALIDATED when isHome. If
                    // the emergency text matches the home text, as when both came from the same
                    // details, the emergency address is reset to blank. Otherwise it is set to
                    // NOT_VALIDATED when isEmergency. Any other error code leaves the addresses
                    // unchanged.
                    if (result.details == InAppSessionError.CHECK_ADDRESS.value) {
                        uiStateFlow.update {
                            it.copy(
                                homeAddress = if (isHome) it.homeAddress.copy(validationState = UserAddressValidationState.NOT_VALIDATED) else it.homeAddress,
                                emergencyAddress = if (it.emergencyAddress.formatAddress() == it.homeAddress.formatAddress()) UserAddress(type = UserAddressType.EMERGENCY) else if (isEmergency) it.emergencyAddress.copy(
                                    validationState = UserAddressValidationState.NOT_VALIDATED
                                ) else it.emergencyAddress,
                                skippingEmergencyAddress = if (isEmergency) false else it.skippingEmergencyAddress
                            )
                        }
                    }
                    // The error is shown for every failure, after the address updates above.
                    handleResponseError(result)
                }

                is ApiResult.Success -> {
                    // All five fields are compared ignoring case, so "main st" matches "Main St".
                    // String.equals with a null argument returns false, so a null result.value or
                    // a null field counts as a different address.
                    val hasDifferentAddress =
                        !(
                                addressDetails.street.equals(
                                    result.value?.streetAddress,
                                    true
                                ) &&
                                        addressDetails.extraDetails.equals(
                                            result.value?.optionalStreetAddress,
                                            true
                                        )
                                        &&
                                        addressDetails.city.equals(result.value?.city, true)
                                        &&
                                        addressDetails.state.equals(result.value?.state, true)
                                        &&
                                        addressDetails.zipCode.equals(result.value?.zipCode, true))

                    if (hasDifferentAddress) {
                        // A mismatch stops the flow here and offers the server's version, tagged
                        // HOME or EMERGENCY by isHome. A null result.value leaves
                        // correctedAddressInfo null.
                        uiStateFlow.update {
                            it.copy(
                                processingUserInput = false,
                                correctedAddressInfo = result.value?.let { address ->
                                    if (isHome) Pair(
                                        UserAddressType.HOME,
                                        AddressVerifyMapper.toAddressDetails(address)
                                    )
                                    else Pair(UserAddressType.EMERGENCY, AddressVerifyMapper.toAddressDetails(address))
                                }
                            )
                        }
                    } else {
                        // confirmAddress is called only on an exact match; it runs inside this
                        // coroutine, and its own results update state.
                        confirmAddress(isHome, isEmergency)
                    }
                }
            }
        }
    }

    //region Error Handling
    @VisibleForTesting
    fun handleResponseError(response: ApiResult.Failure<*>) {
        // The message, code and status code are turned into errorInfo, which stays until
        // onErrorMessageAcknowledged clears it.
        Logger.i("[inputAddress] handleResponseError: ${response.message}")
        uiStateFlow.update {
            it.copy(
                processingUserInput = false,
                errorInfo = ErrorInfoMapper.map(response.code, response.message, response.details)
            )
        }
    }

    /**
     * Called after confirmAreaCode succeeds. Sets areaCodeConfirmed and clears the busy flag set
     * in onAreaCodeSelected.
     */
    fun showConfirmedAreaCode() {
        uiStateFlow.update {
            it.copy(
                processingUserInput = false,
                areaCodeConfirmed = true,
            )
        }
    }

    /**
     * Declared with no members.
     */
    companion object
}
