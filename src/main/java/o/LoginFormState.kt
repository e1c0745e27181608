/*
 * The log-in form: the credentials typed (or remembered), whether a log-in is running, the error
 * of the last attempt, and whether the user has just signed in. toUiState gives what the screen
 * shows.
 */
package o

import com.evrevia.olelo.onboarding.login.LoginScreenState
import common.ErrorInfoMapper

data class LoginFormState(
    val email: String = "",
    val password: String = "",
    val state: LoginScreenState = LoginScreenState.IDLE,
    val errorInfo: ErrorInfoMapper? = null,
    val isSignedIn: Boolean = false,
) {
    fun toUiState() = LoginUiState(email, password, state == LoginScreenState.IN_PROGRESS, errorInfo, isSignedIn)
}

data class LoginUiState(
    val email: String,
    val password: String,
    val isLoading: Boolean,
    val errorInfo: ErrorInfoMapper?,
    val isSignedIn: Boolean,
)
