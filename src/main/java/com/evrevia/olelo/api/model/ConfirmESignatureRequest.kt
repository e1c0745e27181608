/*
 * Bundles an agreement, its integer version and a signature key into one request.
 */
package com.evrevia.olelo.api.model

data class ConfirmESignatureRequest(
    val agreement: InAppSignupAgreement,
    val agreementVersion: Int,
    val signatureKey: String
)
