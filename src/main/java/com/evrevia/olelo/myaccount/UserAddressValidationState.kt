/*
 * Where an address stands with the backend: confirmed, entered but not confirmed, or confirmed
 * with a newer (provisional) one waiting to be confirmed.
 */
package com.evrevia.olelo.myaccount

enum class UserAddressValidationState {
    NOT_VALIDATED,
    VALIDATED,
    VALIDATION_IN_PROGRESS,
}
