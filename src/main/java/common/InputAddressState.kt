/*
 * The address step: the home and emergency addresses with their validation, whether the emergency
 * one is being edited or left as the home one, the address the backend suggests instead, the area
 * codes offered and whether one is confirmed, and the error of the last request. toUiState gives
 * what the screen and the graph read.
 */
package common

import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.UserAddressType

data class InputAddressState(
    val homeAddress: UserAddress,
    val emergencyAddress: UserAddress,
    val userFirstName: String,
    val savedPhoneNumber: String? = null,
    val potentialAreaCode: String? = null,
    val editingEmergencyAddress: Boolean = false,
    val processingUserInput: Boolean = false,
    val correctedAddressInfo: Pair<UserAddressType, AddressDetails>? = null,
    val useAreaCodeSelectionDialogInsteadOfList: Boolean = false,
    val errorInfo: ErrorInfoMapper? = null,
    val skippingEmergencyAddress: Boolean = false,
    val availableAreaCodes: List<String> = emptyList(),
    val areaCodeConfirmed: Boolean = false,
) {
    fun toUiState() = AddressUiState(
        homeAddress = homeAddress,
        emergencyAddress = emergencyAddress,
        error = errorInfo,
        isEmergency = editingEmergencyAddress,
        isValidating = processingUserInput,
        street = homeAddress.state,
        suggestedAddress = correctedAddressInfo,
        description = userFirstName,
        showAreaCodePopup = useAreaCodeSelectionDialogInsteadOfList,
        areaCodes = availableAreaCodes,
        areaCode = potentialAreaCode,
        isEmergencyChecked = skippingEmergencyAddress,
        isAddressSaved = areaCodeConfirmed,
    )
}

/** street is the state an address form starts on when its own address has none. */
data class AddressUiState(
    val homeAddress: UserAddress,
    val emergencyAddress: UserAddress,
    val error: ErrorInfoMapper?,
    val isEmergency: Boolean,
    val isValidating: Boolean,
    val street: String?,
    val suggestedAddress: Pair<UserAddressType, AddressDetails>?,
    val description: String?,
    val showAreaCodePopup: Boolean,
    val areaCodes: List<String>,
    val areaCode: String?,
    val isEmergencyChecked: Boolean,
    val isAddressSaved: Boolean,
)
