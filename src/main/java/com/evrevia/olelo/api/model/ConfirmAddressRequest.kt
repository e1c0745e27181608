/*
 * Carries two required flags that confirm the home and emergency addresses separately, with no
 * defaults.
 */
package com.evrevia.olelo.api.model

data class ConfirmAddressRequest(
    val confirmHomeAddress: Boolean,
    val confirmEmergencyAddress: Boolean,
)
