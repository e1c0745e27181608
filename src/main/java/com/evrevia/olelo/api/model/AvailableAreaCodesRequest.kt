/*
 * Carries two hint flags; both default to false, so callers enable only the hints they pass.
 */
package com.evrevia.olelo.api.model

data class AvailableAreaCodesRequest(
    val useHomeAddressHint: Boolean = false,
    val usePhoneNumberHint: Boolean = false,
)
