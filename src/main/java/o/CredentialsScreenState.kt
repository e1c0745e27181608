/*
 * The credentials step: whether they are being registered or were accepted, whether the
 * account-exists alert shows, the error of the last attempt and whether the user chose to sign in
 * instead. toViewState gives what the screen and the graph read.
 */
package o

import com.evrevia.olelo.onboarding.credentials.CredentialRegisterState
import common.ErrorInfoMapper

data class CredentialsScreenState(
    val isRegistering: Boolean = false,
    val isRegisteringSuccessful: Boolean = false,
    val isAccountExistsAlertShown: Boolean = false,
    val globalError: ErrorInfoMapper? = null,
    val leaveCredentialsScreen: Boolean = false,
) {
    fun toViewState() = CredentialsUiState(
        registerState = when {
            isRegisteringSuccessful -> CredentialRegisterState.REGISTERED
            isRegistering -> CredentialRegisterState.REGISTERING
            else -> CredentialRegisterState.NOT_REGISTERED
        },
        isAccountExistsAlertShown = isAccountExistsAlertShown,
        globalError = globalError,
        isSignInRequested = leaveCredentialsScreen,
    )
}

data class CredentialsUiState(
    val registerState: CredentialRegisterState,
    val isAccountExistsAlertShown: Boolean,
    val globalError: ErrorInfoMapper?,
    val isSignInRequested: Boolean,
)
