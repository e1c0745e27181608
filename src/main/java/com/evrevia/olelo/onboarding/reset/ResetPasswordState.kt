/*
 * The steps of a password reset, in order; code orders them.
 */
package com.evrevia.olelo.onboarding.reset

enum class ResetPasswordState(val code: Int) {
    ENTER_EMAIL(0),
    ENTER_CODE(1),
    ENTER_NEW_PASSWORD(2),
    SUCCESS(3),
}
