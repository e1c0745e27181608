/*
 * The form that sets a new password: a title, an optional subtitle and error, the e-mail field
 * (editable only when the e-mail is not known yet), the password and, when asked for, its
 * confirmation. The button sends the e-mail and the password once the password is filled (and
 * confirmed).
 */
package app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import common.AppButton
import common.AppText

/**
 * The form keeps the typed text itself and hands it out only through onContinue; the caller drives
 * the title, subtitle, error, enabled flag and whether a confirmation field appears.
 */
@Composable
fun NewPasswordForm(
    modifier: Modifier,
    title: String,
    subtitle: String?,
    email: String,
    error: String?,
    emailEditable: Boolean,
    enabled: Boolean,
    confirmPassword: Boolean,
    buttonText: String,
    onContinue: (String, String) -> Unit,
) {
    // Keyed on email, so when the caller passes a different email the field resets to it and any
    // edits are dropped; when the field is not editable, this passed value is what onContinue
    // sends.
    var emailText by remember(email) { mutableStateOf(email) }
    // Keyed on nothing, so the password survives recompositions and resets only when the form
    // leaves the composition.
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    // With confirmPassword true, password "x" and confirmation "" the button stays off, and
    // "x"/"x" turns it on. The email must be non-blank even when it is not editable, so a blank
    // passed email keeps the button off.
    val canContinue = enabled && emailText.isNotBlank() && password.isNotEmpty() &&
        (!confirmPassword || password == confirmation)

    // Scrolls when the fields, error and button are taller than the space given.
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        AppText(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        subtitle?.let {
            Spacer(Modifier.height(16.dp))
            AppText(it)
        }
        Spacer(Modifier.height(24.dp))
        if (emailEditable) {
            TextField(
                value = emailText,
                onValueChange = { emailText = it.trim() },
                modifier = Modifier.fillMaxWidth().testTag("emailAddressInput"),
                enabled = enabled,
                label = { AppText(stringResource(R.string.email_address)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
            )
            Spacer(Modifier.height(16.dp))
        }
        TextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth().testTag("newPasswordInput"),
            enabled = enabled,
            label = { AppText(stringResource(R.string.new_password)) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        if (confirmPassword) {
            Spacer(Modifier.height(16.dp))
            // The field is marked as an error only once something is typed that differs from the
            // password. An empty confirmation is not marked, yet it still keeps the button off.
            TextField(
                value = confirmation,
                onValueChange = { confirmation = it },
                modifier = Modifier.fillMaxWidth().testTag("confirmPasswordInput"),
                enabled = enabled,
                label = { AppText(stringResource(R.string.confirm_password)) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                isError = confirmation.isNotEmpty() && confirmation != password,
                singleLine = true,
            )
        }
        // The caller's error appears between the fields and the button; this form sets none
        // itself.
        error?.let {
            Spacer(Modifier.height(8.dp))
            AppText(it, color = MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(24.dp))
        // Sends the current email text and the password; the confirmation is only checked here and
        // is not passed on.
        AppButton(
            onClick = { onContinue(emailText, password) },
            modifier = Modifier.fillMaxWidth().testTag("continueButton"),
            enabled = canContinue,
        ) { AppText(buttonText) }
    }
}
