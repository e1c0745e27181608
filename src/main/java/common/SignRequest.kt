/*
 * Body of an agreement signature during sign-up: the agreement's server name and type id, and the
 * address of the signed document.
 */
package common

data class SignRequest(
    val agreementType: String,
    val typeId: Int,
    val customSignatureUrl: String,
)
