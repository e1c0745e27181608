/*
 * Carries registration details to verify; every field is optional and defaults to null, so callers
 * set only what they have.
 */
package com.evrevia.olelo.api.model

data class VerifyRegistration(
    val legalName: String? = null,
    val emailAddress: String? = null,
    val password: String? = null,
    val dateOfBirth: String? = null,
    val areaCode: String? = null,
    val lastFourSSN: String? = null,
    val userSuppliedPassword: Boolean? = null
)
