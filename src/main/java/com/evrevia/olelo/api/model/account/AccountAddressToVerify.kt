/*
 * Carries an address sent for verification, with flags marking it as the home address, the
 * emergency address or both.
 */
package com.evrevia.olelo.api.model.account

data class AccountAddressToVerify(
    val street: String?,
    val secondary: String?,
    val city: String?,
    val state: String?,
    val zipCode: String?,
    val isHomeAddress: Boolean,
    val isEmergencyAddress: Boolean
)
