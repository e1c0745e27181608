/*
 * Where the check of a phone-verification code stands.
 */
package com.evrevia.olelo.onboarding.verifynumber

enum class CodeValidationState {
    WAITING_FOR_CODE,
    VALIDATING,
    VALIDATED,
}
