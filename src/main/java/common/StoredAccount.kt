/*
 * The signed-in account as kept on the device: credentials plus the SIP account's number, name,
 * service address and hash.
 */
package common

data class StoredAccount(
    val username: String,
    val password: String,
    val phoneNumber: String?,
    val fullName: String?,
    val serviceUrl: String?,
    val sipAccountHash: String?,
)
