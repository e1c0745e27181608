/*
 * Converts API response objects into AccountAddress and AccountDetails. Both address builders join
 * the street number and name, and add a designator and number line only when both parts exist.
 */
package com.evrevia.olelo.api.model.account

import com.google.gson.reflect.TypeToken
import com.evrevia.olelo.api.model.VerifyAddressResponse
import java.lang.reflect.Type
import util.ValueUnwrapper

internal fun VerifyAddressResponse.toAccountAddress(): AccountAddress? {

    components ?: return null

    // Designator "Apt" and number "4" give "Apt 4"; if either is null the second line stays null.
    val secondaryLocation = if (components.secondaryNumber != null && components.secondaryDesignator != null) {
        "${components.secondaryDesignator} ${components.secondaryNumber}"
    } else null

    // primaryNumber "12" and streetName "Main St" give "12 Main St".
    return AccountAddress(
        streetAddress = "${components.primaryNumber} ${components.streetName}",
        optionalStreetAddress = secondaryLocation,
        city = components.cityName,
        state = components.stateAbbreviation,
        zipCode = components.zipcode
    )
}

private fun AddressComponentsDto.toAccountAddress(): AccountAddress {

    // Each part must pass the ValueUnwrapper.isEmpty check, not just a null check, before the
    // second line is built.
    val secondaryLocation = if (!ValueUnwrapper.isEmpty(secondaryNumber) && !ValueUnwrapper.isEmpty(secondaryDesignator)) {
        "$secondaryDesignator $secondaryNumber"
    } else null

    return AccountAddress(
        streetAddress = "$primaryNumber $streetName",
        optionalStreetAddress = secondaryLocation,
        city = cityName,
        state = stateAbbreviation,
        zipCode = zipcode
    )
}

/**
 * The anonymous TypeToken subclass keeps the full generic type, such as List<AccountAddress>,
 * which a class literal loses; this needs the reified type parameter.
 */
inline fun <reified T> genericType(): Type = object: TypeToken<T>() {}.type

/**
 * Each address is converted only when present; a missing one stays null.
 */
internal fun AccountDetailsResponse.toAccountDetails() = AccountDetails(
    firstName = firstName,
    userName = userName,
    lastName = lastName,
    oleloNumber = oleloNumber,
    phoneNumber = phoneNumber,
    homeAddress = homeAddress?.toAccountAddress(),
    emergencyAddress = emergencyAddress?.toAccountAddress(),
    provisionalAddress = provisionalAddress?.toAccountAddress(),
)
