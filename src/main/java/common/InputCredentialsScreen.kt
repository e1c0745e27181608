/*
 * The credentials step of sign-up: the e-mail address and a password typed twice. Continue is
 * offered once the address looks like one and both passwords match. When the address already has
 * an account, an alert offers to sign in or to change the address.
 */
package common

import android.util.Patterns
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.compose.views.LoadingDialog
import com.evrevia.olelo.onboarding.NavState
import com.evrevia.olelo.onboarding.OnboardingTopAppBar
import com.evrevia.olelo.onboarding.OnboardingUiState
import com.evrevia.olelo.onboarding.SignupAnalytics
import com.evrevia.olelo.onboarding.credentials.CredentialRegisterState
import com.evrevia.olelo.onboarding.message
import com.evrevia.olelo.utils.SignupView
import o.CredentialsUiState

/**
 * Keeps the three fields itself and reports only through callbacks. onContinue gets the e-mail and
 * password but never the confirmation. uiState drives only the dialogs and the disabled state. The
 * fields start empty, because uiState does not seed them.
 */
@Composable
fun InputCredentialsScreen(
    modifier: Modifier,
    uiState: CredentialsUiState,
    onContinue: (String, String) -> Unit,
    onCancel: () -> Unit,
    onErrorMessageAcknowledged: (String) -> Unit,
    onSignIn: () -> Unit,
    onEditEmail: () -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable keeps the typed text across configuration changes and saved-state
    // restoration, so a rotation mid-entry does not clear the fields.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirmation by rememberSaveable { mutableStateOf("") }
    // While registering, the loading dialog shows and all three fields and Continue are disabled,
    // so the request cannot be sent twice from this screen.
    val registering = uiState.registerState == CredentialRegisterState.REGISTERING
    val canContinue = Patterns.EMAIL_ADDRESS.matcher(email).matches() && password.isNotEmpty() && password == confirmation

    if (registering) {
        LoadingDialog(stringResource(R.string.validating))
    }
    // The dialog stays as long as uiState carries the error. This screen never clears it, so the
    // acknowledgement handler has to. A null code is passed on as an empty string.
    uiState.globalError?.let { error ->
        AppDialog(
            text = error.message(context),
            confirmButtonTextRes = R.string.ok,
            onConfirm = { onErrorMessageAcknowledged(error.code ?: "") },
        )
    }
    // Both buttons only report the choice. The typed address stays in the field either way, and
    // the alert shows until uiState drops the flag.
    if (uiState.isAccountExistsAlertShown) {
        AppDialog(
            titleRes = R.string.account_exists_title,
            textRes = R.string.account_exists_message,
            confirmButtonTextRes = R.string.sign_in,
            onConfirm = onSignIn,
            dismissButtonTextRes = R.string.edit_email,
            onDismiss = onEditEmail,
        )
    }

    // The top bar's navigation action calls onCancel, and the trailing lambda below is the screen
    // body.
    OnboardingTopAppBar(
        modifier = modifier,
        uiState = OnboardingUiState(
            false,
            SignupAnalytics(3, screenName = SignupView.ENTER_CREDENTIALS.value),
            NavState(onClick = onCancel),
        ),
    ) {
        Box(Modifier.fillMaxSize().padding(20.dp)) {
            // The 80dp bottom padding keeps the scrolled fields clear of the Continue button,
            // which is pinned to the bottom of the Box over this column.
            Column(Modifier.padding(bottom = 80.dp).verticalScroll(rememberScrollState())) {
                AppText(
                    stringResource(R.string.create_your_account),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.height(24.dp))
                // Each change is trimmed, so leading and trailing spaces, pasted ones included,
                // never reach the state. A space typed at the end vanishes at once, while inner
                // spaces stay.
                TextField(
                    value = email,
                    onValueChange = { email = it.trim() },
                    modifier = Modifier.fillMaxWidth().testTag("emailInput"),
                    enabled = !registering,
                    label = { AppText(stringResource(R.string.email_address)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                )
                Spacer(Modifier.height(16.dp))
                // Unlike the e-mail, the password is kept exactly as typed, spaces included, and
                // must equal the confirmation character for character.
                TextField(
                    value = password,
                    onValueChange = { password = it },
                    modifier = Modifier.fillMaxWidth().testTag("passwordInput"),
                    enabled = !registering,
                    label = { AppText(stringResource(R.string.password)) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                Spacer(Modifier.height(16.dp))
                // The error mark shows only once something is typed here and it differs from the
                // password. An empty confirmation shows none, though Continue stays off.
                TextField(
                    value = confirmation,
                    onValueChange = { confirmation = it },
                    modifier = Modifier.fillMaxWidth().testTag("confirmPasswordInput"),
                    enabled = !registering,
                    label = { AppText(stringResource(R.string.confirm_password)) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    isError = confirmation.isNotEmpty() && confirmation != password,
                    singleLine = true,
                )
            }
            // The button sits outside the scrolling column, so it stays visible at any scroll
            // position.
            AppButton(
                onClick = { onContinue(email, password) },
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).testTag("continueButton"),
                enabled = canContinue && !registering,
            ) { AppText(stringResource(R.string.continue_text)) }
        }
    }
}
