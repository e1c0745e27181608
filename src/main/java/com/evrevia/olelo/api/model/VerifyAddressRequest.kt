/*
 * Carries a street address, where only the secondary line may be null, plus flags marking it as
 * home or emergency.
 */
package com.evrevia.olelo.api.model

data class VerifyAddressRequest(
    val street: String,
    val secondary: String?, //can be null
    val city: String,
    val state: String,
    val zipCode: String,
    val isHomeAddress: Boolean,
    val isEmergencyAddress: Boolean
)
