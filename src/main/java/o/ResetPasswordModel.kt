/*
 * The password reset as its view model keeps it: the account's e-mail, the step reached, whether
 * a request runs and the error of the last one. toUiState gives what the screen shows.
 */
package o

import com.evrevia.olelo.onboarding.reset.ResetPasswordState
import common.ErrorInfoMapper

data class ResetPasswordModel(
    val email: String = "",
    val isLoading: Boolean = false,
    val state: ResetPasswordState = ResetPasswordState.ENTER_EMAIL,
    val errorInfo: ErrorInfoMapper? = null,
) {
    fun toUiState() = ResetPasswordUiState(state, isLoading, errorInfo, email)
}

data class ResetPasswordUiState(
    val step: ResetPasswordState,
    val isLoading: Boolean,
    val error: ErrorInfoMapper?,
    val email: String,
)
