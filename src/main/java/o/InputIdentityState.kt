/*
 * The identity step: the name, SSN digits and date of birth sent last, whether they are being
 * registered or were accepted, and the error of the last attempt. toUiState gives what the screen
 * and the graph read.
 */
package o

import com.evrevia.olelo.onboarding.identity.IdentityRegisterState
import common.ErrorInfoMapper

data class InputIdentityState(
    val isLoading: Boolean = false,
    val firstName: String? = null,
    val lastName: String? = null,
    val ssnDigits: String? = null,
    val dateOfBirth: String? = null,
    val errorInfo: ErrorInfoMapper? = null,
    val isCompleted: Boolean = false,
) {
    fun toUiState() = InputIdentityUiState(
        firstName, lastName, ssnDigits, dateOfBirth, errorInfo,
        when {
            isCompleted -> IdentityRegisterState.REGISTERED
            isLoading -> IdentityRegisterState.REGISTERING
            else -> IdentityRegisterState.NOT_REGISTERED
        },
    )
}

data class InputIdentityUiState(
    val firstName: String?,
    val lastName: String?,
    val ssn: String?,
    val dob: String?,
    val error: ErrorInfoMapper?,
    val registerState: IdentityRegisterState,
) {
    val status: IdentityRegisterState get() = registerState
}
