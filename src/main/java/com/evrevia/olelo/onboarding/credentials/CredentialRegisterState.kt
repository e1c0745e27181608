/*
 * Where the registration of the e-mail address and password stands.
 */
package com.evrevia.olelo.onboarding.credentials

enum class CredentialRegisterState {
    NOT_REGISTERED,
    REGISTERING,
    REGISTERED,
}
