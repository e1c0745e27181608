/*
 * The home address screen's state as its view model keeps it; the screen draws its AddressUiState.
 */
package common

import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.viewmodel.AddressUiState

data class AddressState(
    val isLoading: Boolean,
    val hasConnectivity: Boolean,
    val address: UserAddress?,
    val errorMessage: ErrorInfoMapper? = null,
    val addressSuggestion: AddressDetails? = null,
    val needsToPresentAddressConfirmationSuccess: Boolean = false,
) {
    fun toUiState() = AddressUiState(
        address = address,
        isLoading = isLoading,
        hasConnectivity = hasConnectivity,
        errorMessage = errorMessage,
        suggestedAddress = addressSuggestion?.run { formatAddressParts(street, extraDetails, city, state, zipCode) },
        isSaved = needsToPresentAddressConfirmationSuccess,
    )
}
