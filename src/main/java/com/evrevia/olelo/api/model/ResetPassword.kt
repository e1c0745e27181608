/*
 * Groups three one-field request bodies: a code, a new password and an email address.
 */
package com.evrevia.olelo.api.model

class ResetPassword {
    data class ConfirmEmailRequest(
        val code: String
    )

    data class ResetPasswordRequest(
        val password: String
    )

    data class VerifyEmailRequest(
        val emailAddress: String
    )
}
