/*
 * Shows a scrollable page that lists the steps to take before deactivating an account, with
 * buttons to deactivate or to manage call forwarding. The deactivate button never acts directly:
 * it only sets the local showDialog flag, which brings up a confirmation dialog, and only that
 * dialog's confirm action calls onDeactivateConfirmed. Every click, and each appearance of the
 * dialog, is reported through the Analytics object read from LocalExtraTokens using fixed page,
 * element and section labels. The phone number in the instructions comes from uiState and is
 * formatted once for each distinct number.
 */
package com.evrevia.olelo.myaccount.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics as LocalExtraTokens
import com.evrevia.olelo.compose.views.AppDialog
import common.DeactivateAccountUiState as AccountDeactivationUiState
import common.Analytics
import common.AppButtonDefaults
import shared.LinkifiedText
import common.AppButton as PrimaryButton
import com.evrevia.olelo.compose.views.AppNeutralButton as SecondaryButton
import common.ThemeAccess
import android.telephony.PhoneNumberUtils.formatNumber as formatPhoneNumber

/**
 * The only state the screen holds itself is the dialog flag; the caller supplies uiState and both
 * callbacks, whose defaults do nothing.
 */
@Composable
fun AccountDeactivationScreen(
    modifier: Modifier = Modifier,
    uiState: AccountDeactivationUiState,
    onManageForwardingClicked: () -> Unit = {},
    onDeactivateConfirmed: () -> Unit = {},
) {
    // Analytics comes from the composition local rather than from a parameter, so whatever the
    // enclosing composition provides for LocalExtraTokens receives every event here.
    val analytics: Analytics = LocalExtraTokens.current
    // Held with remember, not rememberSaveable, so the open dialog survives recomposition but not
    // recreation of the composition.
    var showDialog by remember { mutableStateOf(false) }

    if (showDialog) {
        // The body text is resolved here because AppDialog takes it as a string, while the title
        // and button labels are passed as resource ids.
        val confirmation = stringResource(R.string.deactivate_account_confirmation)
        val confirmColors = AppButtonDefaults.destructiveColors()
        // Both actions clear showDialog. Confirm calls onDeactivateConfirmed only after hiding the
        // dialog. An outside tap does not dismiss it.
        AppDialog(
            dismissButtonTextRes = R.string.cancel,
            onDismiss = {
                analytics.trackClick(
                    page = "popup deactivate account",
                    element = "cancel",
                    section = "account deactivate",
                )
                showDialog = false
            },
            titleRes = R.string.deactivate_account,
            text = confirmation,
            confirmButtonColors = confirmColors,
            onConfirm = {
                analytics.trackClick(
                    page = "popup deactivate account",
                    element = "deactivate account",
                    section = "account deactivate",
                )
                showDialog = false
                onDeactivateConfirmed()
            },
            confirmButtonTextRes = R.string.deactivate_account,
        )
        // Keyed on Unit, so the screen event fires once each time the dialog enters composition.
        // Opening, cancelling and reopening logs it twice, while recompositions of an open dialog
        // log nothing more.
        LaunchedEffect(Unit) {
            analytics.trackScreen(
                page = "popup deactivate account",
                section = "account deactivate",
            )
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ThemeAccess.colors.background)
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
    ) {
        // Falls back to the raw number when it cannot be formatted.
        val phone by remember(uiState.phoneNumber) {
            // Keyed on uiState.phoneNumber, so a new number rebuilds the derived state, while the
            // same number is not reformatted on recomposition.
            derivedStateOf { formatPhoneNumber(uiState.phoneNumber) ?: uiState.phoneNumber }
        }

        // The four text blocks sit 20 dp apart, a separate gap from the 24 dp spacer before the
        // buttons.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Text(
                text = stringResource(R.string.deactivate_account_steps),
                color = ThemeAccess.colors.onBackground,
                fontWeight = FontWeight.Bold,
                style = ThemeAccess.typography.body.copy(fontSize = 19.sp),
            )
            Text(
                color = ThemeAccess.colors.onBackground,
                text = buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(stringResource(R.string.disable_call_forwarding_part1))
                    }
                    // The formatted or raw phone value is passed as a format argument to this
                    // resource, after the bold lead-in.
                    append(stringResource(R.string.disable_call_forwarding_part2, phone))
                },
                style = ThemeAccess.typography.body,
            )
            Text(
                color = ThemeAccess.colors.onBackground,
                text = buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(stringResource(R.string.share_transcripts_part1))
                    }
                    append(stringResource(R.string.share_transcripts_part2))
                },
                style = ThemeAccess.typography.body,
            )
            Text(
                color = ThemeAccess.colors.onBackground,
                text = buildAnnotatedString {
                    // The spans alternate: part1 and the days fragment are bold, and part2 and
                    // part3 are plain. They are appended in that order with no added separators,
                    // so any spacing has to come from the resource strings.
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(stringResource(R.string.after_pressing_deactivate_account_part1))
                    }
                    append(stringResource(R.string.after_pressing_deactivate_account_part2))
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(stringResource(R.string.after_pressing_deactivate_account_days))
                    }
                    append(stringResource(R.string.after_pressing_deactivate_account_part3))
                },
                style = ThemeAccess.typography.body,
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Opening the dialog is all this button does, and deactivation cannot start from here
        // without the dialog's confirmation.
        PrimaryButton(
            modifier = Modifier.fillMaxWidth(),
            colors = AppButtonDefaults.destructiveColors(),
            onClick = {
                analytics.trackClick(page = "account deactivate", element = "deactivate")
                showDialog = true
            },
        ) {
            Text(stringResource(R.string.deactivate_account))
        }
        // Logs the click first, then hands navigation to the caller through
        // onManageForwardingClicked.
        SecondaryButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                analytics.trackClick(page = "account deactivate", element = "manage call forwarding")
                onManageForwardingClicked()
            },
        ) {
            Text(stringResource(R.string.manage_call_forwarding))
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Pairs the visible contact text with tel and mailto URIs for LinkifiedText. The links are
        // drawn in the primary color, semibold and underlined, and the whole block is centered.
        LinkifiedText(
            modifier = Modifier.fillMaxWidth(),
            textRes = R.string.you_can_contact_captioncall,
            links = mapOf(
                "1 (800) 555-0100" to "tel:18005550100",
                "help@contact.example" to "mailto:help@contact.example",
            ),
            color = ThemeAccess.colors.onBackground,
            linkColor = ThemeAccess.colors.primary,
            linkFontWeight = FontWeight.SemiBold,
            linkDecoration = TextDecoration.Underline,
            textAlign = TextAlign.Center,
            style = ThemeAccess.typography.body,
        )

    }
}
