/*
 * The deactivation screen's state: connectivity and the mobile number whose forwarding the user
 * is asked to turn off first.
 */
package common

data class DeactivateAccountState(
    val connected: Boolean,
    val phoneNumber: String,
) {
    fun toUiState() = DeactivateAccountUiState(connected, phoneNumber)
}

data class DeactivateAccountUiState(
    val connected: Boolean,
    val phoneNumber: String,
)
