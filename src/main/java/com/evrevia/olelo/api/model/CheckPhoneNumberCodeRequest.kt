/*
 * Wraps one non-null code string, the request's only field.
 */
package com.evrevia.olelo.api.model

data class CheckPhoneNumberCodeRequest(
    val code: String
)
