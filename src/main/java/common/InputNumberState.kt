/*
 * The phone-number step: whether the number is being sent, the error of the last attempt, and the
 * number accepted with the channel (text message or call) chosen for its code. toUiState gives
 * what the screen and the graph read.
 */
package common

data class InputNumberState(
    val isLoading: Boolean = false,
    val errorMessage: ErrorInfoMapper? = null,
    val phoneNumber: String? = null,
    val useTextForVerification: Boolean = true,
) {
    fun toUiState() = InputNumberUiState(isLoading, errorMessage, phoneNumber, useTextForVerification)
}

/** verifiedPhoneNumber is set once the backend accepted the number; the code step follows. */
data class InputNumberUiState(
    val isLoading: Boolean,
    val errorMessage: ErrorInfoMapper?,
    val verifiedPhoneNumber: String?,
    val isTextValidation: Boolean,
)
