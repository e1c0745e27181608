/*
 * Request to verify a phone number by the chosen method.
 */
package com.evrevia.olelo.api.model

data class VerifyPhoneNumberRequest(
    val legalName: String? = null,
    val phoneNumber: String,
    val method: PhoneVerificationMethod
) {
    /**
     * As a body property, it stays out of the constructor, equals and copy, and is always true.
     */
    val sendAppHash: Boolean = true
}
