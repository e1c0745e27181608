/*
 * Error codes the backend gives (in an error's errorCode) for failures of the sign-up and
 * password-reset sessions that the screens answer in their own way.
 */
package com.evrevia.olelo.api.endpoints

enum class InAppSessionError(val value: String) {
    ACCOUNT_EXISTS("IAS_ACCOUNT_EXISTS"),
    SIGNUP_IN_PROGRESS("IAS_SIGNUP_IN_PROGRESS"),
    NO_NUMBERS_AVAILABLE("IAS_NO_NUMBERS_AVAILABLE"),
    ADDRESS_UNVERIFIED("IAS_ADDRESS_UNVERIFIED"),
    CHECK_ADDRESS("IAS_CHECK_ADDRESS"),
    EMAIL_INVALID("IAS_EMAIL_INVALID"),
}
