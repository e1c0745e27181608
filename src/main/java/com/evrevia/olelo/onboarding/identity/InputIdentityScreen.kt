/*
 * Collects a first name, last name, date of birth and the last four SSN digits for a signup step,
 * and passes them to onSubmit as four strings. The names live in local state seeded once from
 * uiState. The SSN and date fields are re-seeded whenever uiState supplies new values, and every
 * edit to them is filtered down to digits. A derived date check and simple length checks feed
 * canSubmit, which decides whether the bottom Continue button exists at all. uiState drives the
 * error and loading dialogs and disables every input while its status is REGISTERING, and a
 * tappable line of text opens an SSN explanation dialog whose opening and closing are logged to
 * analytics.
 */
package com.evrevia.olelo.onboarding.identity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.compose.views.LoadingDialog
import com.evrevia.olelo.onboarding.NavState as OnboardingNavigation
import com.evrevia.olelo.onboarding.SignupAnalytics as OnboardingProgress
import com.evrevia.olelo.onboarding.OnboardingTopAppBar
import com.evrevia.olelo.onboarding.OnboardingUiState as OnboardingTopAppBarConfig
import com.evrevia.olelo.onboarding.message
import o.InputIdentityUiState as IdentityUiState
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.DateValidator
import com.evrevia.olelo.utils.SignupView

/**
 * Stateless toward the caller apart from the callbacks: values typed here reach the outside only
 * through onSubmit, in the order first name, last name, SSN digits, masked date.
 */
@Composable
fun InputIdentityScreen(
    modifier: Modifier = Modifier,
    uiState: IdentityUiState,
    onSubmit: (String, String, String, String) -> Unit = { _, _, _, _ -> },
    onBack: () -> Unit = { },
    onError: (String) -> Unit = { },
) {
    val context = LocalContext.current
    val analytics = LocalAnalytics.current

    // remember has no key here, so typing survives recomposition and uiState's names are read only
    // on first composition; a later change to uiState.firstName or lastName is not applied.
    var firstName by remember { mutableStateOf(uiState.firstName ?: "") }
    var lastName by remember { mutableStateOf(uiState.lastName ?: "") }
    // Keyed on uiState.ssn, so a new value from uiState replaces whatever the user typed, with the
    // caret placed past the end of the text.
    var ssn by remember(uiState.ssn) {
        mutableStateOf(
            TextFieldValue(
                uiState.ssn ?: "",
                selection = TextRange(uiState.ssn?.length?.plus(1) ?: 0),
            )
        )
    }
    // Kept as a MutableState object rather than a delegated var because DateOfBirthTextField
    // writes its masked text straight back into it.
    val dob = remember(uiState.dob) {
        mutableStateOf(
            TextFieldValue(
                uiState.dob ?: "",
                selection = TextRange(uiState.dob?.length?.plus(1) ?: 0),
            )
        )
    }

    // popupDobVisible never shows a dialog; DateOfBirthTextField stores the date field's focus
    // state in it.
    val popupSsnVisible = remember { mutableStateOf(false) }
    val popupDobVisible = remember { mutableStateOf(false) }

    // derivedStateOf reads dob.value, so it re-evaluates only when the date text changes. All
    // three checks must pass: exactly 8 digits, a regex match on MM/DD/YYYY with month 01–12, day
    // 01–31 and year 1900–2099, and DateValidator.inRange given 5 and 120.
    val isDobValid by remember(dob) {
        derivedStateOf {
            val matchesFormat =
                dob.value.text.count { it.isDigit() == true } == 8
                    && DateValidator.matches(dob.value.text, "^(0[1-9]|1[0-2])\\/(0[1-9]|1\\d|2[0-9]|3[01])\\/(19\\d{2}|20[0-9]\\d)$")
                    && DateValidator.inRange(dob.value.text, 5, 120)
            matchesFormat
        }
    }
    // Recomputed on every recomposition. For example "Ana", "Lee", "1234" and a valid date enables
    // submit, while "123" for the SSN leaves the button absent.
    val canSubmit = firstName.isNotEmpty()
        && lastName.isNotEmpty()
        && ssn.text.count { it.isDigit() == true } == 4
        && isDobValid

    // Stays on screen as long as uiState.error is non-null. Confirm only forwards the message to
    // onError, or "" if the message is null, so the caller must clear the error for the dialog to
    // go away.
    if (uiState.error != null) {
        AppDialog(
            text = uiState.error.message(context),
            onConfirm = { onError(uiState.error.message ?: "") },
            confirmButtonTextRes = R.string.ok,
        )
    }

    // The same REGISTERING status also disables every field and the Continue button below.
    if (uiState.status == IdentityRegisterState.REGISTERING) {
        LoadingDialog(stringResource(R.string.validating), color = MaterialTheme.colorScheme.onBackground)
    }

    if (popupSsnVisible.value == true) {
        // LaunchedEffect(Unit) enters composition each time the popup becomes visible, so the
        // screen view is logged once per opening rather than on every recomposition.
        LaunchedEffect(Unit) {
            analytics.logScreenView(SignupView.POPUP_SSN.value, AnalyticsFunnelStep.SIGNUP.value, 4, page = SignupView.ENTER_IDENTITY.value)
        }
        AppDialog(
            title = stringResource(R.string.why_do_we_ask_for_this),
            text = stringResource(R.string.ssn_message),
            onConfirm = {
                popupSsnVisible.value = false
                analytics.logAction(SignupView.POPUP_SSN.value, "close", AnalyticsFunnelStep.SIGNUP.value, 4, page = SignupView.ENTER_IDENTITY.value)
            },
            confirmButtonTextRes = R.string.close,
            header = { Icon(Icons.Outlined.Info, contentDescription = null) },
        )
    }

    OnboardingTopAppBar(
        modifier,
        OnboardingTopAppBarConfig(
            false,
            OnboardingProgress(4, screenName = SignupView.ENTER_IDENTITY.value),
            OnboardingNavigation(onClick = onBack),
            null,
        ),
        content = {
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(20.dp),
            ) {
                // Content
                Column(
                    modifier =
                        Modifier
                            // Leave room for the submit button pinned at the bottom
                            .padding(bottom = if (canSubmit) 80.dp else 0.dp)
                            .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.lets_verify_your_identity),
                        maxLines = 3,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    Spacer(Modifier.height(24.dp))
                    Text(
                        text = stringResource(R.string.fcc_identity_requirement_detail),
                        style = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                    )
                    Spacer(Modifier.height(24.dp))
                    // Despite its name, this requester is attached to the SSN field, so the date
                    // field's Next key moves focus there.
                    val nameFocus = remember { FocusRequester() }

                    TextField(
                        value = firstName,
                        onValueChange = { firstName = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics {
                                contentType = ContentType.PersonFirstName
                                contentDescription = "first name input field"
                            }
                            .testTag("firstNameInput"),
                        enabled = uiState.status != IdentityRegisterState.REGISTERING,
                        label = { Text(text = stringResource(R.string.first_name)) },
                        placeholder = { Text(text = stringResource(R.string.first_name_hint)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next, capitalization = KeyboardCapitalization.Words),
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(24.dp))
                    TextField(
                        value = lastName,
                        onValueChange = { lastName = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics {
                                contentType = ContentType.PersonLastName
                                contentDescription = "last name input field"
                            }
                            .testTag("lastNameInput"),
                        enabled = uiState.status != IdentityRegisterState.REGISTERING,
                        label = { Text(text = stringResource(R.string.last_name)) },
                        placeholder = { Text(text = stringResource(R.string.last_name_hint)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next, capitalization = KeyboardCapitalization.Words),
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(24.dp))

                    DateOfBirthTextField(
                        dateState = dob,
                        popupVisible = popupDobVisible,
                        isValid = isDobValid,
                        state = uiState.status,
                        actions = KeyboardActions(onNext = { nameFocus.requestFocus() }),
                        options = KeyboardOptions(imeAction = ImeAction.Next),
                    )

                    Spacer(Modifier.height(20.dp))
                    // Tapping logs an "info" action and then sets the flag that shows the SSN
                    // dialog composed above.
                    Text(
                        modifier = Modifier.clickable {
                            analytics.logAction(SignupView.ENTER_IDENTITY.value, "info", AnalyticsFunnelStep.SIGNUP.value, 4, page = SignupView.ENTER_IDENTITY.value)
                            popupSsnVisible.value = true
                        },
                        text = stringResource(R.string.why_do_we_need_this_info),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    Spacer(Modifier.height(4.dp))

                    // onValueChange strips non-digits and keeps at most 4, so pasting "12-345"
                    // yields "1234". The caret is forced to the end, so an edit in the middle of
                    // the text also moves the cursor to the end.
                    TextField(
                        value = ssn,
                        onValueChange = { val digitsOnly = it.text.filter { it.isDigit() == true }.take(4)
                            ssn = TextFieldValue(digitsOnly, selection = TextRange(digitsOnly.length + 1))
                        },
                        modifier = Modifier.fillMaxWidth().focusRequester(nameFocus).semantics {
                            contentDescription = "last 4 digits of social security number input field"
                        }.testTag("ssnDigitsInput"),
                        enabled = uiState.status != IdentityRegisterState.REGISTERING,
                        label = { Text(text = stringResource(R.string.ssn_last_four)) },
                        placeholder = { Text(text = stringResource(R.string.ssn_last_four_hint)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(24.dp))
                }

                // Composed only when canSubmit is true, matching the Column's bottom padding
                // toggle. The date is submitted in its masked form, for example "01/15/1990".
                if (canSubmit) {
                    /* Continue button */
                    Button(
                        onClick = {
                            onSubmit(firstName, lastName, ssn.text, dob.value.text)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp)
                            .align(Alignment.BottomCenter),
                        enabled = uiState.status != IdentityRegisterState.REGISTERING,
                    ) {
                        Text(text = stringResource(R.string.continue_button))
                    }
                }
            }
        },
    )
}

/**
 * Masks digit input into an MM/DD/YYYY shape, writes it into the caller's dateState, and reports
 * focus through popupVisible so the error display can depend on focus.
 */
@Composable
private fun DateOfBirthTextField(
    modifier: Modifier = Modifier,
    dateState: MutableState<TextFieldValue>,
    popupVisible: MutableState<Boolean>,
    isValid: Boolean,
    state: IdentityRegisterState,
    actions: KeyboardActions,
    options: KeyboardOptions,
) {
    // Only flag the date once the field has lost focus
    val isError = dateState.value.text.isNotEmpty() && popupVisible.value != true && !isValid
    TextField(
        value = dateState.value,
        onValueChange = { dateOfBirth ->
            val digitsOnly = dateOfBirth.text.filter { it.isDigit() == true }.take(8)
            val masked =
                buildString {
                    // Keeps at most 8 digits and splits them into 2, 2 and the rest. Typing
                    // "011519" gives "01", "15", "19", shown as "01/15/19". Empty chunks are
                    // filtered out, so "0" stays "0" with no trailing slash, and a ninth digit is
                    // dropped.
                    val occurrence = listOf(digitsOnly.take(2), digitsOnly.drop(2).take(2), digitsOnly.drop(4))
                        .filter { it.isNotEmpty() }
                    append(occurrence.joinToString("/")) // xx/xx/xxxx
                }
            dateState.value = TextFieldValue(masked, TextRange(masked.length + 1))
        },
        modifier = modifier.onFocusChanged { popupVisible.value = it.isFocused }.fillMaxWidth().semantics {
            contentType = ContentType.BirthDateFull
            contentDescription = "date of birth input field"
        }.testTag("dateOfBirthInput"),
        enabled = state != IdentityRegisterState.REGISTERING,
        label = { Text(text = stringResource(R.string.date_of_birth)) },
        placeholder = { Text(text = stringResource(R.string.date_of_birth_hint)) },
        supportingText = {
            if (isError) {
                // Rendered only when isError is true; otherwise the supporting slot is composed
                // with no content.
                Text(text = stringResource(R.string.error_dob_invalid))
            }
        },
        isError = isError,
        keyboardOptions = options.copy(keyboardType = KeyboardType.Number),
        keyboardActions = actions,
        maxLines = 1,
    )
}
