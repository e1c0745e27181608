/*
 * Where the registration of the user's identity stands.
 */
package com.evrevia.olelo.onboarding.identity

enum class IdentityRegisterState {
    NOT_REGISTERED,
    REGISTERING,
    REGISTERED,
}
