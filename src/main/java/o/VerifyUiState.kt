/*
 * What the code screen shows: the number, whether the code came by text message, the error of the
 * last check and where the check stands.
 */
package o

import com.evrevia.olelo.onboarding.verifynumber.CodeValidationState
import common.ErrorInfoMapper

data class VerifyUiState(
    val phoneNumber: String,
    val isSmsVerification: Boolean,
    val error: ErrorInfoMapper?,
    val validationState: CodeValidationState,
)
