/*
 * The account's profile as the backend sends it; each address is absent when none is on file.
 */
package com.evrevia.olelo.api.model.account

data class AccountDetailsResponse(
    val firstName: String?,
    val userName: String?,
    val lastName: String?,
    val oleloNumber: String?,
    val phoneNumber: String?,
    val homeAddress: AddressComponentsDto?,
    val emergencyAddress: AddressComponentsDto?,
    val provisionalAddress: AddressComponentsDto?,
)
