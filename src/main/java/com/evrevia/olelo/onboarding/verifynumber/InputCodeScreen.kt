/*
 * Implements the phone verification code step of onboarding: a screen that shows the target
 * number, a six-box code entry, a resend countdown and a help dialog. VerifyCodeScreen hosts
 * InputCodeForm, which hosts DigitCodeInput, and the digits travel up through onCodeChanged only
 * once every box holds a digit. DigitCodeInput keeps its own digit list and cursor index in state.
 * Two input paths feed that state: hardware key events intercepted on the container, and text
 * arriving in an invisible text field from typing, pasting or SMS autofill. A code delivered by a
 * local broadcast is pushed down as a new digit list, which resets the boxes' local state because
 * that state is keyed on the incoming list.
 */
package com.evrevia.olelo.onboarding.verifynumber

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.onboarding.OnboardingTopAppBar
import com.evrevia.olelo.onboarding.NavState as TopBarNavigation
import com.evrevia.olelo.onboarding.message
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.SignupView
import kotlinx.coroutines.delay
import app.core.Logger as AppLogger
import com.evrevia.olelo.compose.views.LoadingDialog as LoadingOverlay
import com.evrevia.olelo.onboarding.OnboardingUiState as OnboardingTopBarState
import common.AppText as StyledText
import com.evrevia.olelo.onboarding.SignupAnalytics as TopBarProgress
import o.VerifyUiState
import o.PhoneNumberFormatter
import o.rememberImeVisible
import kotlin.time.Duration.Companion.seconds

/**
 * Lays out the form body and owns the resend countdown. The received digit list goes straight to
 * DigitCodeInput, so a caller that replaces the list refills the boxes, while edits made in the
 * boxes reach the caller only through onCodeChanged.
 */
@Composable
fun InputCodeForm(
    modifier: Modifier,
    title: String,
    instructions: String,
    recipient: String,
    resendButtonText: String,
    onEditRecipientTapped: () -> Unit,
    receivedDigits: List<Char?>,
    onCodeChanged: (List<Char?>) -> Unit,
    onResendCodeTapped: () -> Unit
) {
    Column(modifier = modifier) {
        StyledText(
            text = title,
            maxLines = 3,
            style = MaterialTheme.typography.headlineSmall.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(modifier = Modifier.height(24.dp))
        StyledText(
            text = instructions,
            style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface)
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The recipient text takes the leftover width through weight, so the edit action keeps its
        // natural size at the end of the row and a long number wraps instead of pushing the action
        // away.
        Row(modifier = Modifier.fillMaxWidth()) {
            StyledText(
                modifier = Modifier.weight(1f),
                text = recipient,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )
            // The whole icon-plus-label row is the tap target for editing the number, not just the
            // icon.
            Row(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .clickable { onEditRecipientTapped() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no content description; the edit label beside it supplies the text.
                Icon(
                    painter = painterResource(R.drawable.edit_square),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(4.dp))
                StyledText(
                    text = stringResource(R.string.edit),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Enabled is always true here, so DigitCodeInput requests focus and shows the keyboard as
        // soon as the form is first composed.
        DigitCodeInput(
            modifier = Modifier.fillMaxWidth(),
            enabled = true,
            digits = receivedDigits,
            onCodeChange = onCodeChanged,
            emptyBorderColor = MaterialTheme.colorScheme.outline,
            digitCount = 6
        )

        Spacer(modifier = Modifier.height(32.dp))

        // Countdown and resend button
        var resendCount by remember { mutableIntStateOf(0) }
        // Restarts the 30 second countdown every time a resend is requested.
        val resendTimerSeconds by produceState(initialValue = 30, resendCount) {
            // The producer restarts whenever resendCount changes, but the state keeps its previous
            // value, which is 0 after a finished countdown. Resetting to 30 makes every restart
            // run 30, 29, down to 0, one step per second.
            value = 30
            while (value > 0) {
                delay(1.seconds)
                value -= 1
            }
        }
        // Resend button with countdown
        val resendText = buildAnnotatedString {
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface)) {
                append(stringResource(R.string.verification_code_didnt_receive_message))
            }
            append(" ")
            // While the countdown runs the resend part uses the neutral text colour, and at zero
            // it switches to primary so it reads as an action.
            val resendColor = if (resendTimerSeconds > 0) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.primary
            }
            withStyle(SpanStyle(color = resendColor, fontWeight = FontWeight.Bold)) {
                // A tap first calls the caller's resend handler and then increments resendCount.
                // That restarts the producer above and turns the text back into a non-clickable
                // countdown for another 30 seconds.
                val resendLink = LinkAnnotation.Clickable(
                    tag = "resendTag",
                    styles = TextLinkStyles(style = SpanStyle(color = MaterialTheme.colorScheme.primary)),
                    linkInteractionListener = {
                        onResendCodeTapped()
                        resendCount += 1
                    }
                )
                // Only the zero state wraps the text in the link, so taps during the countdown do
                // nothing. With 12 seconds left, the formatted countdown string receives 12.
                if (resendTimerSeconds > 0) {
                    append(stringResource(R.string.verification_code_resend_code_text, resendTimerSeconds))
                } else {
                    withLink(resendLink) {
                        append(resendButtonText)
                    }
                }
            }
        }
        Text(
            text = resendText,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Handles each change from the invisible text field. It remembers the last processed text and
 * skips a value equal to it. A single typed digit lands in the focused box and the cursor moves
 * right. Any longer or non-digit value is spread over the boxes from the first one. Finally the
 * field is emptied so every keystroke arrives as fresh text.
 */
private fun onDigitFieldValueChanged(
    digitCount: Int,
    textFieldValue: MutableState<TextFieldValue>,
    textValue: MutableState<String>,
    digits: MutableState<List<Char?>>,
    focusIndex: MutableState<Int>,
    onCodeChanged: (List<Char?>) -> Unit,
    newValue: TextFieldValue
) {
    AppLogger.i("onValueChange: oldValue='${textFieldValue.value.text}' newValue='${newValue.text}'")
    val inputText = newValue.text

    // Empty values and values identical to the last processed text never write digits.
    if (inputText.isNotEmpty() && inputText != textValue.value) {
        AppLogger.i("onValueChange: processing inputText='$inputText'")
        textValue.value = inputText

        // Exactly one digit counts as a keystroke. Anything longer, or a single non-digit
        // character, takes the paste path below.
        if (inputText.length != 1 || !inputText[0].isDigit()) {
            // Pasted or autofilled text: spread its digits over the boxes.
            val filledChars = inputText.take(digitCount).map { c ->
                if (c.isDigit()) c else null
            }
            // Each pasted position holding a digit overwrites that box, while non-digit characters
            // and positions past the pasted length keep the box's current content. With six empty
            // boxes and input "12a4" the boxes become 1, 2, empty, 4, empty, empty.
            digits.value = List(digitCount) { index ->
                filledChars.getOrNull(index) ?: digits.value[index]
            }
            notifyIfComplete(digitCount, onCodeChanged, digits)
            val firstEmpty = digits.value.indexOfFirst { it == null }
            // The cursor moves to the first empty box, which is index 2 in the example above. When
            // no box is empty it rests on the last box, and coerceAtLeast keeps it at 0 if
            // digitCount is 0.
            focusIndex.value = if (firstEmpty == -1) (digitCount - 1).coerceAtLeast(0) else firstEmpty
        } else {
            // Only the box under the cursor is replaced; every other box keeps its character.
            digits.value = digits.value.mapIndexed { index, char ->
                if (index == focusIndex.value) inputText[0] else char
            }
            notifyIfComplete(digitCount, onCodeChanged, digits)
            val nextIndex = focusIndex.value + 1
            // On the last box the cursor stays put, so a further digit overwrites that box.
            if (nextIndex < digitCount) focusIndex.value = nextIndex
        }
    } else if (inputText.isEmpty()) {
        // Clearing the remembered text means the next non-empty input is never mistaken for a
        // repeat.
        textValue.value = ""
    }

    // Always reset the hidden field and the remembered text to empty for next input.
    textFieldValue.value = TextFieldValue("")
    textValue.value = ""
}

/**
 * Moves the logical cursor to a tapped box. Focus always goes to the single hidden field, because
 * the boxes are only drawn, and the index decides where the next digit lands. With a null keyboard
 * controller only the focus changes.
 */
private fun focusDigitAt(
    index: Int,
    requester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    focusIndex: MutableState<Int>
) {
    focusIndex.value = index
    requester.requestFocus()
    keyboardController?.show()
}

/**
 * Inner generic for arbitrary digit/number input boxes (e.g., 6-digit code).
 * Handles digit entry, deletion, navigation logic, and accessibility.
 */
@Composable
fun DigitCodeInput(
    modifier: Modifier,
    enabled: Boolean,
    digits: List<Char?>,
    onCodeChange: (List<Char?>) -> Unit,
    emptyBorderColor: Color,
    digitCount: Int = 6
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // Rebuilt whenever the parent passes a different list, so an incoming code replaces local
    // edits. getOrNull pads a short list with empty boxes and drops extra characters, so an empty
    // list yields six nulls.
    val currentDigits = remember(digits) { mutableStateOf(List(digitCount) { i -> digits.getOrNull(i) }) }
    // Not keyed on digits, so the cursor position survives when the digit list is replaced.
    val focusIndex = remember { mutableStateOf(0) }
    val focusRequester = remember { FocusRequester() }
    // Holds the hidden field's content, which onDigitFieldValueChanged empties after every change.
    val hiddenTfValue = remember { mutableStateOf(TextFieldValue("")) }
    // Remembers the last text the hidden field delivered, used to ignore repeated deliveries of
    // the same value.
    val hiddenTfValueText = remember { mutableStateOf("") }

    // Handles backspace, delete, digit and left/right arrow keys.
    val onKey: (KeyEvent) -> Boolean = { e: KeyEvent ->
        AppLogger.i("keyType=${e.type} / key=${e.key}")
        var ret = false
        if (e.type == KeyEventType.KeyDown) {
            // Only KeyDown is acted on; the matching KeyUp falls through and returns false.
            when (e.key) {
                // On a filled box Backspace clears it and the cursor stays. On an empty box it
                // steps left and clears that one, so repeated presses erase from right to left. At
                // index 0 with an empty box nothing changes, but the key is still consumed.
                Key.Backspace -> {
                    if (currentDigits.value[focusIndex.value] != null) {
                        currentDigits.value = currentDigits.value.mapIndexed { i, c -> if (i == focusIndex.value) null else c }
                        notifyIfComplete(digitCount, onCodeChange, currentDigits)
                    } else if (focusIndex.value > 0) {
                        focusIndex.value -= 1
                        currentDigits.value = currentDigits.value.mapIndexed { i, c -> if (i == focusIndex.value) null else c }
                        notifyIfComplete(digitCount, onCodeChange, currentDigits)
                    }
                    ret = true
                }
                // Delete clears only the focused box and never moves the cursor.
                Key.Delete -> {
                    if (currentDigits.value[focusIndex.value] != null) {
                        currentDigits.value = currentDigits.value.mapIndexed { i, c -> if (i == focusIndex.value) null else c }
                        notifyIfComplete(digitCount, onCodeChange, currentDigits)
                    }
                    ret = true
                }
                // A digit key writes into the focused box, reports the code if it is now complete,
                // and then advances the cursor, except on the last box.
                Key.Zero, Key.One, Key.Two, Key.Three, Key.Four, Key.Five, Key.Six, Key.Seven, Key.Eight, Key.Nine -> {
                    val char = when (e.key) {
                        Key.Zero -> '0'
                        Key.One -> '1'
                        Key.Two -> '2'
                        Key.Three -> '3'
                        Key.Four -> '4'
                        Key.Five -> '5'
                        Key.Six -> '6'
                        Key.Seven -> '7'
                        Key.Eight -> '8'
                        Key.Nine -> '9'
                        else -> null
                    }
                    if (char != null) {
                        currentDigits.value = currentDigits.value.mapIndexed { i, c -> if (i == focusIndex.value) char else c }
                        notifyIfComplete(digitCount, onCodeChange, currentDigits)
                        if (focusIndex.value + 1 < digitCount) focusIndex.value += 1
                        ret = true
                    }
                }
                // The arrow keys move the cursor within 0 to digitCount - 1 and are consumed even
                // at either end.
                Key.DirectionLeft -> {
                    if (focusIndex.value > 0) focusIndex.value -= 1
                    ret = true
                }
                Key.DirectionRight -> {
                    if (focusIndex.value < digitCount - 1) focusIndex.value += 1
                    ret = true
                }
            }
        }
        ret
    }

    // The preview pass reaches this container before the focused hidden field. Returning true
    // consumes the event, so the field does not also receive the key and the same digit is not
    // entered twice.
    Box(modifier = modifier.onPreviewKeyEvent(onKey)) {
        // Hidden input field for keyboard support.
        BasicTextField(
            value = hiddenTfValue.value,
            onValueChange = { onDigitFieldValueChanged(digitCount, hiddenTfValue, hiddenTfValueText, currentDigits, focusIndex, onCodeChange, it) },
            enabled = enabled,
            modifier = Modifier
                .fillMaxSize()
                .alpha(0f)
                .height(72.dp)
                .semantics { contentType = ContentType.SmsOtpCode }
                .testTag("digits")
                .focusRequester(focusRequester),
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            )
        )
        // The visible row is drawn over the transparent field, and each box's click handler routes
        // focus back to that field.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            currentDigits.value.forEachIndexed { i, c ->
                val borderWidth = if (i == focusIndex.value) 2.dp else 1.dp
                // A box holding a digit or under the cursor gets the primary border, and other
                // boxes get the caller's empty colour. Only the box under the cursor gets the 2 dp
                // width.
                val borderColor = when {
                    c != null && c.isDigit() -> MaterialTheme.colorScheme.primary
                    i == focusIndex.value     -> MaterialTheme.colorScheme.primary
                    else                      -> emptyBorderColor
                }
                // Disabled boxes are filled with the outline colour instead of the surface colour.
                val bgColor = if (enabled) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.outline

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .widthIn(48.dp, 54.dp)
                        .height(64.dp)
                        .border(borderWidth, borderColor, MaterialTheme.shapes.medium)
                        .background(bgColor, MaterialTheme.shapes.medium)
                        .clickable(enabled = enabled) {
                            focusDigitAt(i, focusRequester, keyboardController, focusIndex)
                        }
                        .testTag("digit ${i + 1}"),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = c?.toString() ?: "",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    )
                    // The thin bar at the right edge marks the cursor and appears only on the
                    // focused box while input is enabled.
                    if (i == focusIndex.value && enabled) {
                        Box(modifier = Modifier
                            .width(2.dp)
                            .height(20.dp)
                            .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(1.dp))
                            .align(Alignment.CenterEnd)
                        )
                    }
                }
            }
        }
    }

    // Keyed on enabled, so it requests focus and shows the keyboard on first composition and again
    // whenever input switches back to enabled.
    LaunchedEffect(enabled) {
        if (enabled) {
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }
}

/**
 * Reports the digits only when every box holds a digit, so partial codes and cleared boxes are
 * never reported. With six boxes and five filled nothing is called; filling the sixth calls
 * onCodeChange with the whole list.
 */
private fun notifyIfComplete(
    digitCount: Int,
    onCodeChange: (List<Char?>) -> Unit,
    currentDigits: MutableState<List<Char?>> ) {
    val filledCount = currentDigits.value.count { char ->
        char != null && char.isDigit()
    }
    if (filledCount == digitCount) {
        onCodeChange(currentDigits.value)
    }
}

/**
 * Binds the verification state to the form and adds the error dialog, the validating overlay, the
 * help dialog with its analytics, and the SMS broadcast receiver. Errors, validation and the phone
 * number come in through uiState; every user action goes out through the callbacks.
 */
@Composable
fun VerifyCodeScreen(
    modifier: Modifier = Modifier,
    uiState: VerifyUiState,
    onCodeReceived: (String) -> Unit = {},
    onCodeChanged: (List<Char?>) -> Unit = {},
    onEditNumber: () -> Unit = {},
    onResend: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismiss: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val analytics = LocalAnalytics.current
    // Starts empty, which shows six empty boxes. Only the SMS receiver below writes to it.
    val receivedDigits = remember { mutableStateOf(emptyList<Char?>()) }
    // Set by the need help button and cleared by either button of the help dialog.
    val showNeedHelp = remember { mutableStateOf(false) }

    // Need help dialog
    if (showNeedHelp.value) {
        // This effect leaves composition whenever the dialog closes, so the screen view is logged
        // again each time the dialog opens.
        LaunchedEffect(Unit) {
            analytics.logScreenView(
                screenName = SignupView.POPUP_NEED_HELP.value,
                funnelName = AnalyticsFunnelStep.SIGNUP.value,
                funnelStep = 2,
                previousScreenName = SignupView.ENTER_VERIFICATION_CODE.value
            )
        }
        val supportNumber = stringResource(R.string.customer_support_number)
        val title = stringResource(R.string.did_you_get_your_code)
        uiState.isSmsVerification
        val message = stringResource(R.string.code_verification_text_need_help_message)
        fun handleClick() {
            showNeedHelp.value = false
            analytics.logButtonTap(
                screenName = SignupView.POPUP_NEED_HELP.value,
                buttonName = "close",
                funnelName = AnalyticsFunnelStep.SIGNUP.value,
                funnelStep = 2,
                previousScreenName = SignupView.ENTER_VERIFICATION_CODE.value
            )
        }
        // ACTION_DIAL opens the dialer with the support number filled in from a tel: URI; the user
        // still has to place the call.
        fun handleCallClick(phone: String) {
            showNeedHelp.value = false
            analytics.logButtonTap(
                screenName = SignupView.POPUP_NEED_HELP.value,
                buttonName = "call customer support",
                funnelName = AnalyticsFunnelStep.SIGNUP.value,
                funnelStep = 2,
                previousScreenName = SignupView.ENTER_VERIFICATION_CODE.value
            )
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$phone")
            }
            context.startActivity(intent)
        }
        // The dismiss button and the dismiss request both go through handleClick, which hides the
        // dialog and logs a close tap.
        AppDialog(
            confirmButtonTextRes = R.string.call_customer_support,
            onConfirm = { handleCallClick(supportNumber) },
            confirmButtonColors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondary,
                contentColor = MaterialTheme.colorScheme.onSecondary
            ),
            title = title,
            text = message,
            onDismiss = { handleClick() },
            dismissButtonTextRes = R.string.close,
            content = {}
        )
    }

    // The dialog stays for as long as uiState.error is set. onDismiss receives the error's code,
    // falling back to an empty string when there is none.
    if (uiState.error != null) {
        AppDialog(
            text = uiState.error.message(context),
            onDismiss = { onDismiss(uiState.error.code ?: "") },
            dismissButtonTextRes = R.string.ok,
        )
    }

    // The overlay is shown only while the entered code is in the VALIDATING state.
    if (uiState.validationState == CodeValidationState.VALIDATING) {
        LoadingOverlay(
            text = stringResource(R.string.validating),
            color = MaterialTheme.colorScheme.outline
        )
    }

    // The top bar marks this as step 2 of signup, and its back navigation calls onCancel.
    OnboardingTopAppBar(
        modifier = modifier,
        uiState = OnboardingTopBarState(
            false,
            TopBarProgress(step = 2, screenName = SignupView.ENTER_VERIFICATION_CODE.value),
            TopBarNavigation(onClick = onCancel),
            null
        )
    ) {
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(20.dp)) {
            Column {
                // Recomputed only when the phone number changes; a number that cannot be
                // formatted is shown as given.
                val phoneDisplay by remember(uiState.phoneNumber) {
                    derivedStateOf {
                        PhoneNumberFormatter().format(uiState.phoneNumber)
                    }
                }
                val isImeVisible by rememberImeVisible()

                // Weight plus vertical scroll lets the form take the space above the help button
                // and scroll within it, keeping the button at the bottom of the column.
                InputCodeForm(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    title = stringResource(R.string.lets_verify_your_number),
                    instructions = if (uiState.isSmsVerification) {
                                        stringResource(R.string.verification_code_message)
                                    } else {
                                        stringResource(R.string.please_enter_code_call)
                                    },
                    recipient = phoneDisplay,
                    resendButtonText = stringResource(R.string.verification_code_click_resend_code),
                    onEditRecipientTapped = {
                        analytics.logButtonTap(
                            screenName = SignupView.ENTER_VERIFICATION_CODE.value,
                            buttonName = "edit number",
                            funnelName = AnalyticsFunnelStep.SIGNUP.value,
                            funnelStep = 2
                        )
                        onEditNumber()
                    },
                    receivedDigits = receivedDigits.value,
                    onCodeChanged = onCodeChanged,
                    onResendCodeTapped = onResend,
                )

                // The need help button is hidden while the keyboard is open.
                if (!isImeVisible) {
                    // Opening the dialog and logging the tap happen together; the dialog then logs
                    // its own screen view.
                    OutlinedButton(
                        onClick = {
                            showNeedHelp.value = true
                            analytics.logButtonTap(
                                screenName = SignupView.ENTER_VERIFICATION_CODE.value,
                                buttonName = "need help",
                                funnelName = AnalyticsFunnelStep.SIGNUP.value,
                                funnelStep = 2
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp)
                            .align(Alignment.CenterHorizontally)
                    ) {
                        Text("need help")
                    }
                }
            }
        }
    }

    // Fills in the code when the SMS retriever broadcasts it.
    DisposableEffect(Unit) {
        // Only intents with the "sms_code" action and a non-null "key_sms_code" extra are used.
        // The code goes to the caller and is split into characters, so a six-character code fills
        // all six boxes.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                if (intent?.action == "sms_code") {
                    val code = intent.getStringExtra("key_sms_code")
                    if (code != null) {
                        onCodeReceived(code)
                        receivedDigits.value = code.toList()
                    }
                }
            }
        }
        // Registered once through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach it. It is unregistered on dispose so it does not outlive the screen.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter("sms_code"))
        onDispose {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
    }
}
