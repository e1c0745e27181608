/*
 * One sign-up agreement as the backend lists it.
 */
package com.evrevia.olelo.onboarding.agreements.data

data class AgreementDto(
    val content: String?,
    val acceptButton: String?,
    val header: String?,
    val typeId: String?,
    val pes: String?,
    val des: String?,
)
