/*
 * The first sign-up step: the user's mobile number and whether its code comes by text message
 * (else by a call). Continue is offered once the number has ten digits (or eleven starting with
 * 1); while the number is sent a progress dialog shows, and a refused number shows the server's
 * error until acknowledged.
 */
package com.evrevia.olelo.onboarding.verifynumber

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.compose.views.LoadingDialog
import com.evrevia.olelo.onboarding.NavState
import com.evrevia.olelo.onboarding.OnboardingTopAppBar
import com.evrevia.olelo.onboarding.OnboardingUiState
import com.evrevia.olelo.onboarding.SignupAnalytics
import com.evrevia.olelo.onboarding.message
import com.evrevia.olelo.utils.SignupView
import common.AppButton
import common.AppText
import common.InputNumberUiState

/**
 * Keeps the typed number and the text-or-call choice in saveable local state, judges completeness
 * from the digits alone, and hands both values to onContinue. The loading and error dialogs come
 * from uiState and are both drawn before the header.
 */
@Composable
fun InputNumberScreen(
    modifier: Modifier,
    uiState: InputNumberUiState,
    onCancel: () -> Unit,
    onErrorMessageAcknowledged: (String) -> Unit,
    onContinue: (String, Boolean) -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable keeps the number and the choice across configuration change and process
    // recreation. byText starts true, so a text message is the default.
    var number by rememberSaveable { mutableStateOf("") }
    var byText by rememberSaveable { mutableStateOf(true) }
    // Formatting is ignored for the check. "(555) 123-4567" has 10 digits and is complete, and "+1
    // 555 123 4567" has 11 starting with 1 and is complete. Eleven digits starting with 2 are not.
    val digits = number.filter { it.isDigit() }
    val isComplete = digits.length == 10 || (digits.length == 11 && digits.startsWith("1"))

    // The two dialogs are separate ifs, not a when, so a loading dialog and an error can show at
    // the same time.
    if (uiState.isLoading) {
        LoadingDialog(stringResource(R.string.validating))
    }
    // A null error code is acknowledged as "" because the callback takes a non-null String.
    uiState.errorMessage?.let { error ->
        AppDialog(
            text = error.message(context),
            confirmButtonTextRes = R.string.ok,
            onConfirm = { onErrorMessageAcknowledged(error.code ?: "") },
        )
    }

    // Step 1 out of 6, so the header's progress is Progress(6, 1).
    OnboardingTopAppBar(
        modifier = modifier,
        uiState = OnboardingUiState(
            false,
            SignupAnalytics(1, screenName = SignupView.ENTER_PHONE_NUMBER.value),
            NavState(onClick = onCancel),
        ),
    ) {
        Box(Modifier.fillMaxSize().padding(20.dp)) {
            Column {
                AppText(
                    stringResource(R.string.lets_verify_your_number),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.height(24.dp))
                AppText(stringResource(R.string.enter_mobile_number))
                Spacer(Modifier.height(24.dp))
                // Keeps only digits, spaces, parentheses, hyphens and plus signs, then cuts to 18
                // characters, so pasting "tel:555-1234" leaves "555-1234". The field is disabled
                // while loading, so the number cannot change during a request.
                TextField(
                    value = number,
                    onValueChange = { number = it.filter { c -> c.isDigit() || c in " ()-+" }.take(18) },
                    modifier = Modifier.fillMaxWidth().testTag("phoneNumberInput"),
                    enabled = !uiState.isLoading,
                    label = { AppText(stringResource(R.string.phone_number)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                )
                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = byText, onCheckedChange = { byText = it }, modifier = Modifier.testTag("byTextCheckbox"))
                    AppText(stringResource(R.string.send_code_by_text))
                }
            }
            // onContinue gets the number as typed, formatting included, not the filtered digits.
            AppButton(
                onClick = { onContinue(number, byText) },
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).testTag("continueButton"),
                enabled = isComplete && !uiState.isLoading,
            ) { AppText(stringResource(R.string.continue_text)) }
        }
    }
}
