/*
 * The version of one agreement type that the account has accepted, as read from and sent to the
 * backend.
 */
package common

data class AgreementState(
    val type: String,
    val version: Int,
)
