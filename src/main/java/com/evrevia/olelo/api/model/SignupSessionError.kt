/*
 * Pairs an error code with an enUS message and an optional esUS message.
 */
package com.evrevia.olelo.api.model

data class SignupSessionError(
    val enUS: String,
    val esUS: String?,
    val errorCode: String
)
