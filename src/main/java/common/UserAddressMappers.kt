/*
 * Turns an address from the backend or from an address form into the UserAddress the address
 * screens show, and tells whether the backend sent an address at all.
 */
package common

import com.evrevia.olelo.api.model.account.AccountAddress
import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.UserAddressType
import com.evrevia.olelo.myaccount.UserAddressValidationState

fun AccountAddress.toUserAddress(
    type: UserAddressType,
    validationState: UserAddressValidationState = UserAddressValidationState.NOT_VALIDATED,
) = UserAddress(streetAddress, optionalStreetAddress, city, zipCode, state, type, validationState)

fun AddressDetails.toUserAddress(type: UserAddressType, validationState: UserAddressValidationState) =
    UserAddress(street, extraDetails, city, zipCode, state, type, validationState)

/** True when the address is there and at least one of its fields holds text. */
val AccountAddress?.isPresent: Boolean
    get() = this != null && listOf(streetAddress, optionalStreetAddress, city, state, zipCode).any { !it.isNullOrEmpty() }

val AccountAddress?.isMissing: Boolean
    get() = !isPresent
