/*
 * The change-password form: the current password, the new one and the new one again, and a save
 * button that hands all three to onChangePassword. A spinner covers the form while the request
 * runs, and an error (a refused entry or the server's answer) shows in a dialog whose dismissal
 * calls didAcknowledgeErrorMessage.
 */
package ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import common.AppButton
import common.ErrorInfoMapper
import common.metaSemantics

/**
 * The caller owns the loading flag and the error, and this composable owns only the typed text.
 * The three strings go to onChangePassword without any checks, so refusing an empty or mismatched
 * entry is left to that handler.
 */
@Composable
fun ChangePasswordScreen(
    modifier: Modifier = Modifier,
    viewModelIsLoading: Boolean,
    passwordErrorMessage: ErrorInfoMapper?,
    onChangePassword: (String, String, String) -> Unit,
    didAcknowledgeErrorMessage: () -> Unit,
) {
    // rememberSaveable keeps the typed text across configuration changes and saved-state restores.
    // The fields are not cleared after a save or an error, so the user can correct them.
    var oldPassword by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmedPassword by rememberSaveable { mutableStateOf("") }

    // The dialog is drawn on every recomposition while passwordErrorMessage is non-null. It stays
    // until the caller clears the error after didAcknowledgeErrorMessage. A null message falls
    // back to the generic error string.
    passwordErrorMessage?.let {
        AppDialog(
            dismissButtonTextRes = R.string.ok,
            onDismiss = didAcknowledgeErrorMessage,
            textRes = it.messageRes,
            text = it.message ?: stringResource(R.string.generic_error),
        )
    }
    // A Box, so that the spinner can be layered over the form rather than placed in the column.
    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The fields are disabled while loading, so the values already sent cannot be edited
            // mid-request.
            PasswordField(stringResource(R.string.current_password), oldPassword, !viewModelIsLoading) { oldPassword = it }
            PasswordField(stringResource(R.string.new_password), newPassword, !viewModelIsLoading) { newPassword = it }
            PasswordField(stringResource(R.string.confirm_new_password), confirmedPassword, !viewModelIsLoading) { confirmedPassword = it }
            // Disabled while loading, which prevents a second submission. The values are passed in
            // the order current, new, confirmation.
            AppButton(
                onClick = { onChangePassword(oldPassword, newPassword, confirmedPassword) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !viewModelIsLoading,
            ) {
                Text(stringResource(R.string.change_password))
            }
        }
        // Drawn after the column, so it sits on top of the form at the centre.
        if (viewModelIsLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
    }
}

/**
 * Each field is single-line, masked, and opens a password keyboard. Its label is also set as the
 * content description through metaSemantics, so accessibility services read the same text.
 */
@Composable
private fun PasswordField(label: String, value: String, enabled: Boolean, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().metaSemantics { contentDescription = label },
        enabled = enabled,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
    )
}
