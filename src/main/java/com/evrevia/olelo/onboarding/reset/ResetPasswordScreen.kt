/*
 * Renders a multi-step password reset flow, choosing its content from the step code in
 * ResetPasswordUiState: an email form, a verification-code form with a button that opens an email
 * app, or otherwise a new-password form. Overlays are picked in priority order: a loading view
 * while isLoading, then a success dialog that calls onSuccess after a delay, then a blocking error
 * dialog for any error except EMAIL_INVALID. The composables keep only small local UI state. Every
 * user action goes up through a callback, and the flow advances only when the caller supplies a
 * new uiState.
 */
package com.evrevia.olelo.onboarding.reset

import android.content.Context
import android.content.Intent
import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.compose.views.LoadingDialog as LoadingView
import app.NewPasswordForm
import com.evrevia.olelo.onboarding.OnboardingUiState as OnboardingTopAppBarConfig
import com.evrevia.olelo.onboarding.SignupAnalytics as OnboardingTopAppBarTitle
import com.evrevia.olelo.onboarding.message
import o.ResetPasswordUiState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.R
import com.evrevia.olelo.api.endpoints.InAppSessionError
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.onboarding.OnboardingTopAppBar
import com.evrevia.olelo.onboarding.NavState as OnboardingTopAppBarAction
import com.evrevia.olelo.onboarding.verifynumber.InputCodeForm
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Stateless with respect to the flow: which step is shown, loading and errors all come from
 * uiState, and each user action is reported through one of the callbacks, all of which default to
 * no-ops.
 */
@Composable
fun ResetPasswordScreen(
    modifier: Modifier = Modifier,
    uiState: ResetPasswordUiState,
    onEmailChange: (String) -> Unit = {},
    onCodeBackClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    onCodeChange: (List<Char?>) -> Unit = {},
    onResendClick: () -> Unit = {},
    onContinueClick: (String, String) -> Unit = { _, _ -> },
    onSuccess: () -> Unit = {},
    onErrorMessage: (String) -> Unit = {}
) {
    // Holds the theme's extra tokens. Here they are used only for the trackScreen calls made when
    // each step first appears.
    val tokens = LocalAnalytics.current
    // Used to resolve error messages into text and to start the email app. It is also passed down
    // to InputEmailForm.
    val context = LocalContext.current

    if (uiState.isLoading) {
        // The loading text follows the current step. For example, ENTER_CODE shows the validating
        // string. Any step other than ENTER_EMAIL or ENTER_CODE, including the new-password step,
        // shows the resetting string.
        val message = when(uiState.step.code) {
            ResetPasswordState.ENTER_EMAIL.code -> R.string.sending_email
            ResetPasswordState.ENTER_CODE.code -> R.string.validating
            else -> R.string.resetting
        }
        LoadingView(
            stringResource(message),
            color = MaterialTheme.colorScheme.primary
        )
    } else if (uiState.step.code >= ResetPasswordState.SUCCESS.code) {
        AppDialog(
            content = {
                Text(stringResource(R.string.password_reset_success))
            }
        )
        // Leave the screen two seconds after the success dialog appears.
        LaunchedEffect(Unit) {
            // Keyed on Unit, so recompositions do not restart the timer. If this branch leaves
            // composition and later returns, the two-second wait starts over.
            delay(2.seconds)
            onSuccess()
        }
    } else if (uiState.error != null && uiState.error.code != InAppSessionError.EMAIL_INVALID.value) {
        // With dismissible false, confirming is the way out. On confirm, onErrorMessage receives
        // the error code, or an empty string when the code is null.
        AppDialog(
            text = uiState.error.message(context),
            onConfirm = {
                onErrorMessage(uiState.error.code ?: "")
            },
            confirmButtonTextRes = R.string.ok,
        )
    }
    // The top bar and the step content are drawn in every state, including while the loading view
    // or a dialog is emitted before them.
    OnboardingTopAppBar(
        modifier = modifier,
        uiState = OnboardingTopAppBarConfig(
            true,
            OnboardingTopAppBarTitle(screenName = "reset password"),
            OnboardingTopAppBarAction(showDialog = false, onClick = onBackClick)
        ),
        content = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp)
            ) {
                // Step codes other than ENTER_EMAIL and ENTER_CODE fall through to the
                // new-password form.
                when(uiState.step.code) {
                    ResetPasswordState.ENTER_EMAIL.code -> {
                        // Records the screen view once each time this branch enters composition,
                        // not on every recomposition.
                        LaunchedEffect(Unit) {
                            tokens.trackScreen("reset password", "enter email")
                        }
                        // The Box scope is passed in so the form can align its Continue button to
                        // the bottom of this Box, outside the scrolling column.
                        InputEmailForm(
                            this,
                            Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState()),
                            uiState,
                            context,
                            onEmailChange = onEmailChange
                        )
                    }
                    ResetPasswordState.ENTER_CODE.code -> {
                        LaunchedEffect(Unit) {
                            tokens.trackScreen("reset password", "confirm email")
                        }
                        // Remembered only while this branch stays in composition. Digit edits made
                        // in the form are reported upward through onCodeChange.
                        val digits = remember { mutableStateOf<List<Char>>(emptyList()) }
                        Column(modifier = Modifier.fillMaxSize()) {
                            // weight(1f) gives the code form the height left over after the
                            // button, so the form scrolls while the button stays at the bottom.
                            InputCodeForm(
                                modifier = Modifier
                                    .weight(1f)
                                    .verticalScroll(rememberScrollState()),
                                title = stringResource(R.string.forgot_password_verification_title),
                                instructions = stringResource(R.string.forgot_password_verification_instructions),
                                recipient = uiState.email,
                                resendButtonText = stringResource(R.string.verification_code_resend_code),
                                onResendCodeTapped = onResendClick,
                                receivedDigits = digits.value,
                                onCodeChanged = onCodeChange,
                                onEditRecipientTapped = onCodeBackClick
                            )
                            Button(
                                onClick = {
                                    // Opens the user's email app so the code can be read.
                                    try {
                                        // ACTION_MAIN with CATEGORY_APP_EMAIL asks the system to
                                        // launch an email app's main screen.
                                        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a
                                        // Context that is not an Activity.
                                        val i = Intent(Intent.ACTION_MAIN)
                                        i.addCategory(Intent.CATEGORY_APP_EMAIL)
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        context.startActivity(i)
                                    } catch (t: Throwable) {
                                        FirebaseCrashlytics.getInstance().recordException(t)
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 20.dp)
                                    .align(Alignment.CenterHorizontally)
                            ) {
                                Text(stringResource(R.string.open_email_app))
                            }
                        }
                    }
                    else -> {
                        LaunchedEffect(Unit) {
                            tokens.trackScreen("reset password", "new password")
                        }
                        // The arguments are positional. The two strings the form produces when
                        // Continue is pressed go straight to onContinueClick.
                        NewPasswordForm(
                            Modifier.fillMaxSize(),
                            stringResource(R.string.forgot_password_update_title),
                            null,
                            uiState.email,
                            null,
                            uiState.email.isEmpty(),
                            true,
                            true,
                            stringResource(R.string.continue_text),
                            onContinueClick
                        )
                    }
                }
            }
        }
    )
}

/**
 * Draws the email entry column and places the Continue button at the bottom of the caller's Box
 * through scope. Continue sends the current text up through onEmailChange.
 */
@Composable
fun InputEmailForm(
    scope: BoxScope,
    modifier: Modifier,
    uiState: ResetPasswordUiState,
    context: android.content.Context,
    onEmailChange: (String) -> Unit,
    ) {
    // Seeded from uiState.email once. Because remember has no key, later changes to uiState.email
    // do not overwrite what the user has typed.
    val email = remember { mutableStateOf(uiState.email) }
    // Mirrors focus: true while the field is focused, false otherwise, as set by onFocusChanged
    // below.
    val touchedEmail = remember { mutableStateOf(false) }
    // Recomputed on every recomposition by matching the current text against Android's
    // Patterns.EMAIL_ADDRESS.
    val localValid = Patterns.EMAIL_ADDRESS.matcher(email.value).matches()
    // An invalid address is only flagged while the field is not focused.
    val hasError = !touchedEmail.value && email.value.isNotBlank() && !localValid
    // Rebuilt whenever uiState.error changes and cleared when the text is edited. It holds the
    // error's message, or an empty string when there is no error. Continue is enabled only while
    // it is empty, so the button follows uiState.error and not the local pattern check.
    val errorMsg = remember(uiState.error) {
        mutableStateOf(uiState.error?.message(context) ?: "")
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.forgot_password),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineLarge
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.password_reset_instructions),
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(modifier = Modifier.height(24.dp))
        TextField(
            value = email.value,
            onValueChange = {
                email.value = it.trim()
                errorMsg.value = ""
            },
            label = {
                Text("email address")
            },
            modifier = Modifier
                .fillMaxWidth()
                .semantics {
                    contentType = ContentType.EmailAddress
                    contentDescription = "email address input field"
                }
                .onFocusChanged {
                    // Updating this on focus changes hides the error styling while the user is
                    // editing and lets it return once focus leaves.
                    touchedEmail.value = it.isFocused
                }
                .testTag("emailAddressInput"),
            enabled = !uiState.isLoading,
            isError = hasError,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email
            ),
            maxLines = 2
        )
        // Shown under the same condition as the field's error styling, or while an error from
        // uiState is pending. The text prefers uiState.error's message and falls back to the
        // generic error string.
        if (hasError || errorMsg.value.isNotEmpty()) {
            Text(
                text = uiState.error?.message(context) ?: stringResource(R.string.generic_error),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                color = MaterialTheme.colorScheme.error
            )
        }
    }
    // apply brings BoxScope's align into reach, so this column sits at the bottom center of the
    // parent Box and is drawn over the form column.
    scope.apply {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        ) {
            // Sends the trimmed text held in local state, not uiState.email, up to the caller.
            Button(
                onClick = {
                    onEmailChange(email.value)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = errorMsg.value.isEmpty()
            ) {
                Text(stringResource(R.string.continue_text))
            }
        }
    }
}
