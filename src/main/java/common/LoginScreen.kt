/*
 * The log-in screen: e-mail and password fields, sign in (offered only once both fields are
 * filled), forgot password and create account. While a log-in runs a progress dialog shows; a
 * failed one shows its error until acknowledged.
 */
package common

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.evrevia.olelo.onboarding.message
import o.LoginUiState

/**
 * The fields are seeded from uiState, so a view model can prefill them. They are handed to
 * onLoginTapped as they stand at the tap. The forgot-password and create-account callbacks carry
 * nothing.
 */
@Composable
fun LoginScreen(
    modifier: Modifier,
    uiState: LoginUiState,
    onForgotPassword: () -> Unit,
    onLoginTapped: (String, String) -> Unit,
    onCreateAccount: () -> Unit,
    onErrorAcknowledged: (String) -> Unit,
) {
    val context = LocalContext.current
    // With keyed remember, whenever uiState.email or uiState.password changes, that field resets
    // to the new value and local edits are lost. After the activity is recreated, plain remember
    // starts over and the field is seeded from uiState again.
    var email by remember(uiState.email) { mutableStateOf(uiState.email) }
    var password by remember(uiState.password) { mutableStateOf(uiState.password) }

    // The dialog appears over the form while isLoading holds, and sign in is disabled meanwhile by
    // its own check below.
    if (uiState.isLoading) {
        LoadingDialog(stringResource(R.string.signing_in))
    }
    // The acknowledgement passes the error code, else the status as text, else an empty string.
    // For example, a status of 401 with no code gives "401".
    uiState.errorInfo?.let { error ->
        AppDialog(
            text = error.message(context),
            confirmButtonTextRes = R.string.ok,
            onConfirm = { onErrorAcknowledged(error.code ?: error.status?.toString() ?: "") },
        )
    }

    Column(
        modifier = modifier.fillMaxSize().padding(20.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        AppText(
            text = stringResource(R.string.log_in_title),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )
        Spacer(Modifier.height(24.dp))
        // Trimming on each change keeps outer spaces out, so the e-mail passed to onLoginTapped
        // never starts or ends with one.
        TextField(
            value = email,
            onValueChange = { email = it.trim() },
            modifier = Modifier.fillMaxWidth().testTag("emailInput"),
            label = { AppText(stringResource(R.string.email_address)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        Spacer(Modifier.height(16.dp))
        // The password is passed on untrimmed.
        TextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth().testTag("passwordInput"),
            label = { AppText(stringResource(R.string.password)) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        // Only the tap is reported; the typed e-mail is not passed on.
        TextButton(onClick = onForgotPassword) { AppText(stringResource(R.string.forgot_password_q)) }
        Spacer(Modifier.height(24.dp))
        // Enabled once the e-mail is not blank and the password not empty, and not while loading.
        // The address format is not checked here, so "a@b" with "x" enables it.
        AppButton(
            onClick = { onLoginTapped(email, password) },
            modifier = Modifier.fillMaxWidth().testTag("signInButton"),
            enabled = email.isNotBlank() && password.isNotEmpty() && !uiState.isLoading,
        ) { AppText(stringResource(R.string.sign_in)) }
        Spacer(Modifier.height(16.dp))
        AppText(stringResource(R.string.no_account_q))
        TextButton(onClick = onCreateAccount) { AppText(stringResource(R.string.create_account)) }
    }
}
