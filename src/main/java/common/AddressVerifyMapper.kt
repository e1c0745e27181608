/*
 * Converts between the address a user typed and the address the backend verifies or suggests.
 */
package common

import com.evrevia.olelo.api.model.account.AccountAddress
import com.evrevia.olelo.api.model.VerifyAddressRequest
import com.evrevia.olelo.api.model.account.AccountAddressToVerify

object AddressVerifyMapper {
    fun toAccountAddressToVerify(details: AddressDetails, isHomeAddress: Boolean, isEmergencyAddress: Boolean) =
        AccountAddressToVerify(
            details.street, details.extraDetails, details.city, details.state, details.zipCode,
            isHomeAddress, isEmergencyAddress,
        )

    /** The sign-up's verification request; the second line is left out when blank. */
    fun toVerifyRequest(details: AddressDetails, isHome: Boolean, isEmergency: Boolean) = VerifyAddressRequest(
        details.street.orEmpty(), details.extraDetails?.takeIf { it.isNotBlank() }, details.city.orEmpty(),
        details.state.orEmpty(), details.zipCode.orEmpty(), isHome, isEmergency,
    )

    fun toAddressDetails(address: AccountAddress) =
        AddressDetails(address.streetAddress, address.optionalStreetAddress, address.city, address.zipCode, address.state)
}
