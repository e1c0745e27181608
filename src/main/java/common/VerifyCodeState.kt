/*
 * The code step: the number the code went to and by which channel, whether a code is being
 * checked, the error of the last check and whether the number is verified. toUiState gives what
 * the screen and the graph read.
 */
package common

import com.evrevia.olelo.onboarding.verifynumber.CodeValidationState
import o.VerifyUiState

data class VerifyCodeState(
    val usingTextValidation: Boolean,
    val phoneNumber: String,
    val isLoading: Boolean = false,
    val error: ErrorInfoMapper? = null,
    val isVerified: Boolean = false,
) {
    fun toUiState() = VerifyUiState(
        phoneNumber = phoneNumber,
        isSmsVerification = usingTextValidation,
        error = error,
        validationState = when {
            isVerified -> CodeValidationState.VALIDATED
            isLoading -> CodeValidationState.VALIDATING
            else -> CodeValidationState.WAITING_FOR_CODE
        },
    )
}
