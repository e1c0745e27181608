/*
 * The emergency address screen's state as its view model keeps it: beside the address shown, the
 * home and emergency addresses it was chosen from. The screen draws its EmergencyAddressUiState.
 */
package common

import com.evrevia.olelo.myaccount.UserAddress

data class EmergencyAddressState(
    val isLoading: Boolean,
    val hasConnectivity: Boolean,
    val address: UserAddress? = null,
    val homeAddress: UserAddress? = null,
    val emergencyAddress: UserAddress? = null,
    val errorMessage: ErrorInfoMapper? = null,
    val addressSuggestion: AddressDetails? = null,
    val needsToPresentAddressConfirmationSuccess: Boolean = false,
) {
    fun toUiState() = EmergencyAddressUiState(
        address = address,
        isLoading = isLoading,
        hasConnectivity = hasConnectivity,
        errorMessage = errorMessage,
        suggestedAddress = addressSuggestion?.run { formatAddressParts(street, extraDetails, city, state, zipCode) },
        isSaved = needsToPresentAddressConfirmationSuccess,
    )
}

data class EmergencyAddressUiState(
    val address: UserAddress?,
    val isLoading: Boolean,
    val hasConnectivity: Boolean,
    val errorMessage: ErrorInfoMapper?,
    val suggestedAddress: String?,
    val isSaved: Boolean,
)
