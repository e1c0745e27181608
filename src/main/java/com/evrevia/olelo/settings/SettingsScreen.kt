/*
 * Draws the scrolling settings screen as four stacked sections: call options, theme mode,
 * accessibility with a live caption preview, and log controls. The screen holds almost no state of
 * its own. Each section shows the values passed in and reports taps through callbacks, so a
 * control changes only after the caller sends back the new value. The exceptions are the
 * full-screen and call-redirection toggles, which run permission or role steps before reporting,
 * and the bubble-style choice and text scale, which keep local remembered state that drives the
 * preview bubbles. requestCallRedirectionRole is the only piece that works outside composition: it
 * launches the system role request or the default-apps settings.
 */
package com.evrevia.olelo.settings

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.BubbleStyle
import com.evrevia.olelo.compose.theme.LocalAppActivity
import com.evrevia.olelo.compose.theme.LocalSnackbarHostState
import com.evrevia.olelo.compose.views.AppDialog
import common.AdaptiveContent
import common.AppButton
import common.CaptionBubble
import common.CaptionItem
import common.CaptionSpeaker
import common.SettingsUiState
import common.appSegmentedButtonColors
import common.isCompactScreen
import common.metaSemantics
import kotlinx.coroutines.launch
import org.linphone.settings.OleloThemeMode

/**
 * Entry point that unpacks a SettingsUiState into the flat-parameter overload below, so callers
 * with a ready state object and previews with plain values both reach the same layout. Every
 * callback defaults to a no-op, so any control without a handler does nothing when tapped.
 */
@Composable
fun SettingsScreen(
    modifier: Modifier = Modifier,
    uiState: SettingsUiState,
    onCaptionTextSizeChanged: (Float) -> Unit = {},
    onDeviceRingtoneChanged: (Boolean) -> Unit = {},
    onShowMyCaptionsChanged: (Boolean) -> Unit = {},
    onFullScreenIncomingCallChanged: (Boolean) -> Unit = {},
    onCallRedirectionChanged: (Boolean) -> Unit = {},
    onCallTranscriptsChanged: (Boolean) -> Unit = {},
    onCaptionLanguageChanged: (Boolean) -> Unit = {},
    onThemeModeChanged: (OleloThemeMode) -> Unit = {},
    onHapticFeedbackChanged: (Boolean) -> Unit = {},
    onPipChanged: (Boolean) -> Unit = {},
    onFlashlightChanged: (Boolean) -> Unit = {},
    onBubbleStyleChanged: (BubbleStyle) -> Unit = {},
    onSendLogs: () -> Unit = {},
    onClearLogs: () -> Unit = {}
) {
    // Passes each uiState field through under the same name. A field added to SettingsUiState has
    // no effect on screen until it is forwarded here and in the overload's parameter list.
    SettingsScreen(
        modifier = modifier,
        deviceRingtone = uiState.deviceRingtone,
        showMyCaptions = uiState.showMyCaptions,
        fullScreenIncomingCall = uiState.fullScreenIncomingCall,
        callRedirectionAvailable = uiState.callRedirectionAvailable,
        callRedirection = uiState.callRedirection,
        callTranscripts = uiState.callTranscripts,
        englishCaptions = uiState.englishCaptions,
        themeMode = uiState.themeMode,
        hapticFeedbackAvailable = uiState.hapticFeedbackAvailable,
        hapticFeedback = uiState.hapticFeedback,
        pipAvailable = uiState.pipAvailable,
        pipDisabled = uiState.pipDisabled,
        pip = uiState.pip,
        flashlightOnIncomingCall = uiState.flashlightOnIncomingCall,
        captionTextSize = uiState.captionTextSize,
        showLogsControls = uiState.showLogsControls,
        logsUploadResult = uiState.logsUploadResult,
        onCaptionTextSizeChanged = onCaptionTextSizeChanged,
        onDeviceRingtoneChanged = onDeviceRingtoneChanged,
        onShowMyCaptionsChanged = onShowMyCaptionsChanged,
        onFullScreenIncomingCallChanged = onFullScreenIncomingCallChanged,
        onCallRedirectionChanged = onCallRedirectionChanged,
        onCallTranscriptsChanged = onCallTranscriptsChanged,
        onCaptionLanguageChanged = onCaptionLanguageChanged,
        onThemeModeChanged = onThemeModeChanged,
        onHapticFeedbackChanged = onHapticFeedbackChanged,
        onPipChanged = onPipChanged,
        onFlashlightChanged = onFlashlightChanged,
        onBubbleStyleChanged = onBubbleStyleChanged,
        onSendLogs = onSendLogs,
        onClearLogs = onClearLogs
    )
}

/**
 * Main layout overload. It works out whether dark styling applies, picks the matching bubble
 * styles, and stacks the sections in a vertically scrolling column with 32dp gaps between them.
 */
@Composable
fun SettingsScreen(
    modifier: Modifier = Modifier,
    deviceRingtone: Boolean,
    showMyCaptions: Boolean,
    fullScreenIncomingCall: Boolean,
    callRedirectionAvailable: Boolean,
    callRedirection: Boolean,
    callTranscripts: Boolean,
    englishCaptions: Boolean,
    themeMode: OleloThemeMode,
    hapticFeedbackAvailable: Boolean,
    hapticFeedback: Boolean,
    pipAvailable: Boolean,
    pipDisabled: Boolean,
    pip: Boolean,
    flashlightOnIncomingCall: Boolean,
    captionTextSize: Float,
    showLogsControls: Boolean,
    logsUploadResult: Result<Any>? = null,
    onCaptionTextSizeChanged: (Float) -> Unit = {},
    onDeviceRingtoneChanged: (Boolean) -> Unit = {},
    onShowMyCaptionsChanged: (Boolean) -> Unit = {},
    onFullScreenIncomingCallChanged: (Boolean) -> Unit = {},
    onCallRedirectionChanged: (Boolean) -> Unit = {},
    onCallTranscriptsChanged: (Boolean) -> Unit = {},
    onCaptionLanguageChanged: (Boolean) -> Unit = {},
    onThemeModeChanged: (OleloThemeMode) -> Unit = {},
    onHapticFeedbackChanged: (Boolean) -> Unit = {},
    onPipChanged: (Boolean) -> Unit = {},
    onFlashlightChanged: (Boolean) -> Unit = {},
    onBubbleStyleChanged: (BubbleStyle) -> Unit = {},
    onSendLogs: () -> Unit = {},
    onClearLogs: () -> Unit = {}
) {
    // && binds tighter than ||, so this reads as (system dark AND mode AUTO) OR mode DARK. For
    // example, with the system in dark mode and LIGHT chosen, the result is false. With the system
    // in light mode and DARK chosen, it is true.
    val isDarkTheme =
        isSystemInDarkTheme() && themeMode == OleloThemeMode.AUTO || themeMode == OleloThemeMode.DARK
    // Keyed on isDarkTheme, so the style collection is rebuilt only when the effective theme
    // flips, not on every recomposition of the screen.
    val bubbleStyles by remember(isDarkTheme) {
        derivedStateOf { BubbleStyle.stylesFor(isDarkTheme).values }
    }

    // verticalScroll lets the sections run past the screen height. Children should not ask for
    // unbounded height inside this column.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
    ) {
        // Arguments are positional, so their order must match CallSettings' parameter list
        // exactly. Swapping two Boolean arguments would still compile but wire the wrong toggle.
        CallSettings(
            deviceRingtone,
            showMyCaptions,
            fullScreenIncomingCall,
            callRedirectionAvailable,
            callRedirection,
            callTranscripts,
            englishCaptions,
            onDeviceRingtoneChanged,
            onShowMyCaptionsChanged,
            onFullScreenIncomingCallChanged,
            onCallRedirectionChanged,
            onCallTranscriptsChanged,
            onCaptionLanguageChanged
        )
        // The same 32dp gap separates every section.
        Spacer(Modifier.height(32.dp))
        UiModeSettings(themeMode, onThemeModeChanged)
        Spacer(Modifier.height(32.dp))
        // Positional call again: the value order and the callback order must both follow
        // AccessibilitySettings' signature. bubbleStyles here is the theme-dependent collection
        // built above.
        AccessibilitySettings(
            hapticFeedbackAvailable,
            hapticFeedback,
            pipAvailable,
            pipDisabled,
            pip,
            flashlightOnIncomingCall,
            captionTextSize,
            bubbleStyles,
            onHapticFeedbackChanged,
            onPipChanged,
            onFlashlightChanged,
            onBubbleStyleChanged,
            onCaptionTextSizeChanged
        )
        Spacer(Modifier.height(32.dp))
        // LogsControlsView draws nothing unless showLogsControls is true, so the trailing spacer
        // then leaves only empty space at the bottom.
        LogsControlsView(showLogsControls, logsUploadResult, onSendLogs, onClearLogs)
    }
}

/**
 * Theme-mode picker: a heading, then a bordered column of three selectable rows. A row is
 * highlighted by comparing themeMode with its own mode, so the highlight moves only when the
 * caller feeds back the mode reported through onThemeModeChanged.
 */
@Composable
fun UiModeSettings(
    themeMode: OleloThemeMode,
    onThemeModeChanged: (OleloThemeMode) -> Unit = {}
) {
    // Section heading in the same bold titleMedium style as the other section titles.
    Text(
        stringResource(R.string.mode),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
    )
    Spacer(Modifier.height(8.dp))

    // Outlined surface card that groups the three rows. The selected row draws its own tinted
    // border inside it.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outline,
                    MaterialTheme.shapes.medium
                )
    ) {
        // AUTO row, which follows the system dark setting through the isDarkTheme rule in
        // SettingsScreen.
        UiModeRowEntry(
            selected = themeMode == OleloThemeMode.AUTO,
            title = stringResource(R.string.theme_mode_match_device_title),
            body = stringResource(R.string.theme_mode_match_device_body),
            painter = painterResource(R.drawable.mode_light_dark),
            onClick = { onThemeModeChanged(OleloThemeMode.AUTO) }
        )
        // LIGHT row: picking it forces light styling whatever the system setting is.
        UiModeRowEntry(
            selected = themeMode == OleloThemeMode.LIGHT,
            title = stringResource(R.string.theme_mode_light_title),
            body = stringResource(R.string.theme_mode_light_body),
            painter = painterResource(R.drawable.mode_light),
            onClick = { onThemeModeChanged(OleloThemeMode.LIGHT) }
        )
        // DARK row: picking it forces dark styling whatever the system setting is.
        UiModeRowEntry(
            selected = themeMode == OleloThemeMode.DARK,
            title = stringResource(R.string.theme_mode_dark_title),
            body = stringResource(R.string.theme_mode_dark_body),
            painter = painterResource(R.drawable.mode_dark),
            onClick = { onThemeModeChanged(OleloThemeMode.DARK) }
        )
    }
}

/**
 * One tappable row with a title, a body line and a preview image. When selected, it gets a
 * 13%-alpha primary tint and a primary-colored border in the medium shape.
 */
@Composable
fun UiModeRowEntry(
    selected: Boolean,
    title: String,
    body: String,
    painter: Painter,
    onClick: () -> Unit
) {
    // clickable comes before the background and padding, so the whole row, padding included, takes
    // the tap. height(IntrinsicSize.Max) sizes the row to its tallest child, so the text column
    // and the image share one height.
    Row(
        modifier =
            Modifier
                .clickable { onClick() }
                .then(
                    if (selected) {
                        // Highlight for the selected row: a translucent fill plus a solid border,
                        // both in the medium shape, so the corners line up.
                        Modifier
                            .background(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.13f),
                                MaterialTheme.shapes.medium
                            )
                            .border(
                                1.dp,
                                MaterialTheme.colorScheme.primary,
                                MaterialTheme.shapes.medium
                            )
                    } else {
                        // Unselected rows add no modifier and show only the card's own background.
                        Modifier
                    }
                )
                .padding(horizontal = 16.dp, vertical = 14.dp)
                .fillMaxWidth()
                .height(IntrinsicSize.Max)
                .metaSemantics(true) { contentDescription = "mode $title" },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take all the width left after the spacer and the image,
        // which keep their natural sizes.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
            )
            Spacer(Modifier.height(8.dp))
            Text(
                body,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
            )
        }
        Spacer(Modifier.width(24.dp))
        // The title doubles as the image's content description, so screen readers name the preview
        // by its mode.
        Image(
            painter,
            contentDescription = title,
            modifier = Modifier.clip(RoundedCornerShape(9.dp))
        )
    }
}

/**
 * Call section. Ringtone, own-captions and transcripts toggles pass straight through. The
 * full-screen toggle may first need the draw-over-other-apps permission, and the call-redirection
 * toggle runs a role request or opens system settings. Both keep a saveable dialog flag, so a
 * pending confirmation survives recreation. The caption language is a two-button segmented choice.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallSettings(
    deviceRingtone: Boolean,
    showMyCaptions: Boolean,
    fullScreenIncomingCallEnabled: Boolean,
    callRedirectionAvailable: Boolean,
    callRedirectionEnabled: Boolean,
    callTranscripts: Boolean,
    englishCaptions: Boolean,
    onDeviceRingtoneChanged: (Boolean) -> Unit = {},
    onShowMyCaptionsChanged: (Boolean) -> Unit = {},
    onFullScreenIncomingCallChanged: (Boolean) -> Unit = {},
    onCallRedirectionChanged: (Boolean) -> Unit = {},
    onCallTranscriptsChanged: (Boolean) -> Unit = {},
    onCaptionLanguageChanged: (Boolean) -> Unit = {}
) {
    // The context is needed for the overlay permission check, for building the package Uri and for
    // starting settings activities.
    val context = LocalContext.current
    // Local copy of the full-screen flag, keyed on the incoming value. Whenever the caller's value
    // changes, the copy resets to it. For example, reporting false through the callback turns the
    // switch off once the parent passes false back.
    var fullScreenIncomingCall by rememberSaveable(fullScreenIncomingCallEnabled) {
        mutableStateOf(fullScreenIncomingCallEnabled)
    }
    // Saveable, so an open permission dialog reappears after a configuration change instead of
    // being lost.
    var showOverlayPermissionDialog by rememberSaveable { mutableStateOf(false) }

    // Checked on every composition while the flag is set. The result decides between asking the
    // user and accepting the change at once.
    if (showOverlayPermissionDialog) {
        // Full screen incoming calls need the permission to draw over other apps
        if (Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(context)) {
            // Scope tied to this dialog's time in composition. It is used to start the settings
            // screen and then report the change from the confirm handler.
            val coroutineScope = rememberCoroutineScope()
            val appActivity = LocalAppActivity.current
            // Dismissing reverts the optimistic local flag to false and closes the dialog. Nothing
            // is reported to the caller, so the stored setting stays off.
            AppDialog(
                dismissButtonTextRes = R.string.cancel,
                onDismiss = {
                    fullScreenIncomingCall = false
                    showOverlayPermissionDialog = false
                },
                titleRes = R.string.pref_incoming_call_full_screen,
                textRes = R.string.msg_draw_on_top_permission,
                onConfirm = {
                    coroutineScope.launch {
                        // Opens the system overlay-permission screen for this package. The Uri has
                        // the form "package:" followed by the app's package name.
                        context.startActivity(
                            Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.packageName)
                            )
                        )
                        // Reports true right after opening settings, without checking whether the
                        // user then grants the permission.
                        onFullScreenIncomingCallChanged(true)
                    }
                    showOverlayPermissionDialog = false
                },
                confirmButtonTextRes = R.string.go_to_settings
            )
        } else {
            // Reached when the SDK is below 29 or the overlay permission is already held. The
            // flag is set on and the dialog flag cleared directly during composition, so the next
            // pass skips this block.
            fullScreenIncomingCall = true
            showOverlayPermissionDialog = false
            // Reports the enable without any dialog. Clearing showOverlayPermissionDialog first
            // keeps this branch from running again on the next composition.
            onFullScreenIncomingCallChanged(true)
        }
    }

    // Registered unconditionally so the launcher exists before any role request. The role screen's
    // result becomes the new redirection state: RESULT_OK reports true, and any other code,
    // including the user backing out, reports false.
    val callRedirectionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCallRedirectionChanged(result.resultCode == Activity.RESULT_OK)
        }
    // Saveable flag for the redirection flow, set only by the toggle below.
    var showCallRedirectionDialog by rememberSaveable { mutableStateOf(false) }

    if (showCallRedirectionDialog) {
        // Turning the feature off needs no confirmation. requestCallRedirectionRole(false, …)
        // opens the default-apps settings, and the flag is cleared in the same pass so settings
        // open only once.
        if (callRedirectionEnabled) {
            requestCallRedirectionRole(false, context, callRedirectionLauncher)
            showCallRedirectionDialog = false
        } else {
            // Turning the feature on first shows a confirmation. Cancel reports false. OK clears
            // the flag before launching the role request, so recomposition cannot start a second
            // request.
            AppDialog(
                dismissButtonTextRes = R.string.cancel,
                onDismiss = {
                    onCallRedirectionChanged(false)
                    showCallRedirectionDialog = false
                },
                titleRes = R.string.pref_call_redirection,
                textRes = R.string.msg_call_redirection_confirmation,
                onConfirm = {
                    showCallRedirectionDialog = false
                    requestCallRedirectionRole(true, context, callRedirectionLauncher)
                },
                confirmButtonTextRes = R.string.ok
            )
        }
    }

    Text(
        stringResource(R.string.call_settings),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
    )
    Spacer(Modifier.height(8.dp))

    // Card holding all call toggles and the language picker, with 12dp between entries.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outline,
                    MaterialTheme.shapes.medium
                )
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Direct pass-through: the switch reports its new value, and its state follows whatever
        // deviceRingtone the caller supplies next.
        SettingsRowToggleEntry(
            title = stringResource(R.string.pref_device_ringtone),
            checked = deviceRingtone,
            onCheckedChange = onDeviceRingtoneChanged
        )
        // Direct pass-through of the show-my-captions flag.
        SettingsRowToggleEntry(
            title = stringResource(R.string.pref_show_my_captions),
            checked = showMyCaptions,
            onCheckedChange = onShowMyCaptionsChanged
        )
        // The switch reads the local copy, not the parameter, so it can flip on before the
        // permission step finishes.
        SettingsRowToggleEntry(
            title = stringResource(R.string.pref_incoming_call_full_screen),
            checked = fullScreenIncomingCall,
            onCheckedChange = {
                if (fullScreenIncomingCall) {
                    // Turning off only reports false. The local copy follows once the parent's new
                    // value resets the keyed rememberSaveable.
                    onFullScreenIncomingCallChanged(false)
                } else {
                    // Turning on opens the permission flow above and optimistically shows the
                    // switch as on. Cancelling the dialog sets it back to off.
                    showOverlayPermissionDialog = true
                    fullScreenIncomingCall = true
                }
            }
        )

        // The redirection entry is hidden entirely when callRedirectionAvailable is false, so its
        // dialogs can never open then.
        if (callRedirectionAvailable) {
            // The switch's own new value is ignored. Any tap opens the flow, which branches on the
            // current callRedirectionEnabled.
            SettingsRowToggleEntry(
                title = stringResource(R.string.pref_call_redirection),
                checked = callRedirectionEnabled,
                onCheckedChange = { showCallRedirectionDialog = true }
            )
        }

        // Direct pass-through of the call transcripts flag.
        SettingsRowToggleEntry(
            title = stringResource(R.string.pref_call_transcripts),
            checked = callTranscripts,
            onCheckedChange = onCallTranscriptsChanged
        )

        Spacer(Modifier.height(2.dp))

        Text(
            stringResource(R.string.caption_language),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
        )
        // Exactly one button is selected at a time, because the two selected values are
        // englishCaptions and its negation.
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // The inner corners are squared off, so the two buttons read as one rounded pill.
            // Tapping reports true, meaning English.
            SegmentedButton(
                modifier = Modifier.metaSemantics(true) { contentDescription = "english button" },
                colors = appSegmentedButtonColors(),
                shape =
                    MaterialTheme.shapes.medium.copy(
                        topEnd = CornerSize(0.dp),
                        bottomEnd = CornerSize(0.dp)
                    ),
                selected = englishCaptions,
                onClick = { onCaptionLanguageChanged(true) },
                label = { Text("English") }
            )
            // Mirror of the English button, with the start corners squared. Tapping reports false.
            SegmentedButton(
                modifier = Modifier.metaSemantics(true) { contentDescription = "spanish button" },
                selected = !englishCaptions,
                colors = appSegmentedButtonColors(),
                shape =
                    MaterialTheme.shapes.medium.copy(
                        topStart = CornerSize(0.dp),
                        bottomStart = CornerSize(0.dp)
                    ),
                onClick = { onCaptionLanguageChanged(false) },
                label = { Text("Español") }
            )
        }
    }
}

/**
 * Accessibility section: optional haptic and picture-in-picture toggles, a flashlight toggle, a
 * bubble-style picker, and a caption text-size slider. The last two drive two preview bubbles. The
 * chosen style and the text scale are local remembered state, so the preview reacts at once while
 * each change is also reported to the caller.
 */
@Composable
fun AccessibilitySettings(
    hapticFeedbackAvailable: Boolean,
    hapticFeedback: Boolean,
    pipAvailable: Boolean,
    pipDisabled: Boolean,
    pip: Boolean,
    flashlightOnIncomingCall: Boolean,
    captionTextSize: Float,
    bubbleStyles: Collection<BubbleStyle>,
    onHapticFeedbackChanged: (Boolean) -> Unit = {},
    onPipChanged: (Boolean) -> Unit = {},
    onFlashlightChanged: (Boolean) -> Unit = {},
    onBubbleStyleChanged: (BubbleStyle) -> Unit = {},
    onCaptionTextSizeChanged: (Float) -> Unit = {}
) {
    Text(
        stringResource(R.string.pref_accessibility),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
    )
    Spacer(Modifier.height(8.dp))

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outline,
                    MaterialTheme.shapes.medium
                )
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The haptic entry appears only on devices that report support.
        if (hapticFeedbackAvailable) {
            SettingsRowToggleEntry(
                title = stringResource(R.string.pref_haptic_feedback),
                checked = hapticFeedback,
                onCheckedChange = onHapticFeedbackChanged
            )
        }

        // When pipDisabled is set, the PiP entry is shown but greyed out, and its subtitle
        // switches to the explanation string.
        if (pipAvailable) {
            SettingsRowToggleEntry(
                title = stringResource(R.string.pref_pip),
                subtitle = if (pipDisabled) {
                    stringResource(R.string.pref_pip_disabled_description)
                } else {
                    stringResource(R.string.pref_pip_enabled_description)
                },
                checked = pip,
                enabled = !pipDisabled,
                onCheckedChange = onPipChanged
            )
        }

        // Flashlight toggle passes straight through, with no availability check.
        SettingsRowToggleEntry(
            title = stringResource(R.string.pref_flashlight_on_incoming_call),
            checked = flashlightOnIncomingCall,
            onCheckedChange = onFlashlightChanged
        )

        // Bubble style selector
        Text(
            stringResource(R.string.bubble_style),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
        )
        // The picker starts from BubbleStyle.default(), not from any value passed in, and plain
        // remember means it returns to that default whenever this composable re-enters
        // composition.
        val initialBubbleStyle = BubbleStyle.default()
        var selectedBubbleStyle by remember { mutableStateOf(initialBubbleStyle) }
        // Fixed 49dp row. Each style gets an equal share of the width through weight(1f).
        Row(
            modifier =
                Modifier
                    .height(49.dp)
                    .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The index appears only in the accessibility description, for example "bubble style
            // 0" for the first choice.
            bubbleStyles.forEachIndexed { index, choice ->
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clickable {
                                // On tap, the local selection updates the preview first. The
                                // choice then goes to BubbleStyle.select and finally to the
                                // caller's callback, in that order.
                                selectedBubbleStyle = choice
                                BubbleStyle.select(choice)
                                onBubbleStyleChanged(choice)
                            }
                            .then(
                                if (choice == selectedBubbleStyle) {
                                    // The chosen swatch gets an outline-colored backdrop. Matching
                                    // uses the equality of the style values.
                                    Modifier.background(
                                        MaterialTheme.colorScheme.outline,
                                        MaterialTheme.shapes.medium
                                    )
                                } else {
                                    Modifier
                                }
                            )
                            .padding(7.dp)
                            .metaSemantics(true) { contentDescription = "bubble style $index" }
                ) {
                    // Two bubble halves side by side
                    Row(
                        modifier =
                            Modifier
                                .align(Alignment.Center)
                                .size(36.dp)
                                .clip(MaterialTheme.shapes.medium)
                    ) {
                        // The left half has square right corners and the right half square left
                        // corners, so together they form one rounded 36dp square.
                        val leftShape =
                            MaterialTheme.shapes.medium.copy(
                                topEnd = CornerSize(0.dp),
                                bottomEnd = CornerSize(0.dp)
                            )
                        val rightShape =
                            MaterialTheme.shapes.medium.copy(
                                topStart = CornerSize(0.dp),
                                bottomStart = CornerSize(0.dp)
                            )
                        // The left half's 1dp border is transparent. It keeps the same inset as
                        // the right half, which draws a visible border in rightBubbleBorderColor.
                        Spacer(
                            Modifier
                                .width(18.dp)
                                .fillMaxHeight()
                                .background(choice.leftBubbleColor, leftShape)
                                .border(1.dp, Color.Transparent, leftShape)
                        )
                        Spacer(
                            Modifier
                                .width(18.dp)
                                .fillMaxHeight()
                                .background(choice.rightBubbleColor, rightShape)
                                .border(1.dp, choice.rightBubbleBorderColor, rightShape)
                        )
                    }
                    // Round marker split into the two text colors
                    Row(
                        modifier =
                            Modifier
                                .align(Alignment.Center)
                                .size(18.dp)
                                .clip(RoundedCornerShape(50))
                                .background(choice.rightColor)
                    ) {
                        // The two 9dp halves fill the 18dp circle. The Row background in
                        // rightColor shows only where the halves leave a gap.
                        Spacer(
                            Modifier.width(9.dp).fillMaxHeight().background(choice.leftColor)
                        )
                        Spacer(
                            Modifier.width(9.dp).fillMaxHeight().background(choice.rightColor)
                        )
                    }
                }
            }
        }

        // Scale runs from 1 to 5 times the 10sp base, so caption sizes span 10sp to 50sp.
        val textScaleRange = 1f..5f
        val baseTextSize = TextUnit(10f, TextUnitType.Sp)
        val maxTextSize = TextUnit(baseTextSize.value * textScaleRange.endInclusive, TextUnitType.Sp)
        // The incoming size is clamped into 10..50 sp. For example, 23f stays 23sp, 4f becomes
        // 10sp and 80f becomes 50sp.
        val captionTextStyle =
            MaterialTheme.typography.bodyLarge.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize =
                    TextUnit(
                        captionTextSize.coerceAtLeast(baseTextSize.value).coerceAtMost(maxTextSize.value),
                        TextUnitType.Sp
                    )
            )
        // Initial scale is the clamped size over 10. For 23sp that gives 2.3. With no key, a later
        // captionTextSize from the caller does not reset it; only the slider changes it.
        var textScale by rememberSaveable {
            mutableFloatStateOf(captionTextStyle.fontSize.value / baseTextSize.value)
        }

        Spacer(Modifier.height(8.dp))

        // The slider works in scale units. On change, the local scale updates the preview, and the
        // size reported to the caller is scale × 10. For example, scale 3 reports 30f.
        CaptionTextSizeSlider(
            textStyle = captionTextStyle,
            minTextSize = baseTextSize,
            maxTextSize = maxTextSize,
            valueRange = textScaleRange,
            value = textScale,
            onValueChange = { scale ->
                textScale = scale
                onCaptionTextSizeChanged(scale * baseTextSize.value)
            }
        )

        HorizontalDivider()

        // Preview bubble for speaker 0 in the chosen style. Its font size, textScale × 10 sp,
        // follows the slider immediately.
        CaptionBubble(
            Modifier,
            CaptionItem.Message(
                "0",
                CaptionSpeaker(0, false, ""),
                stringResource(R.string.pref_captions_default_text)
            ),
            textScale * baseTextSize,
            widthFraction = 0.7f,
            horizontalPadding = 0.dp,
            bubbleStyle = selectedBubbleStyle
        )
        // Second preview bubble, for speaker 1. baseTextSize * textScale is the same product as in
        // the first bubble, so both previews share one size.
        CaptionBubble(
            Modifier,
            CaptionItem.Message(
                "1",
                CaptionSpeaker(1, true, ""),
                stringResource(R.string.pref_captions_default_text)
            ),
            baseTextSize * textScale,
            widthFraction = 0.7f,
            horizontalPadding = 0.dp,
            bubbleStyle = selectedBubbleStyle
        )
    }
}

/**
 * Row with a small-size marker, a stepped slider and a large-size marker. Each marker is given to
 * AdaptiveContent together with a -/+ button. Values go through onValueChange; the slider keeps no
 * value of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CaptionTextSizeSlider(
    textStyle: TextStyle,
    minTextSize: TextUnit,
    maxTextSize: TextUnit,
    valueRange: ClosedFloatingPointRange<Float>,
    value: Float,
    steps: Int = 3,
    onValueChange: (Float) -> Unit
) {
    // One interaction source is shared with the custom thumb, so the thumb reacts to the slider's
    // press and drag state.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The -/+ glyphs use a fixed 36sp, whatever the caption size.
        val buttonFontSize = MaterialTheme.typography.headlineLarge.copy(fontSize = 36.sp).fontSize
        AdaptiveContent(
            { TextSizeLabel("Aa", textStyle, minTextSize) },
            {
                // Enabled only above the range start. A tap lowers the value by valueRange.start;
                // with the 1..5 range used here, 3 becomes 2.
                TextSizeButton(
                    Modifier.metaSemantics(true) { contentDescription = "decrease font size" },
                    "-",
                    textStyle,
                    buttonFontSize,
                    value > valueRange.start,
                    { onValueChange(value - valueRange.start) }
                )
            }
        )

        // Compact screens get a thinner track, a smaller thumb and smaller tick dots.
        val (trackHeight, thumbSize, tickSize) =
            if (isCompactScreen()) {
                Triple(12.dp, 22.dp, 4.dp)
            } else {
                Triple(22.dp, 40.dp, 7.dp)
            }

        // steps = 3 adds three stops between the ends, so the range 1..5 snaps to the five values
        // 1, 2, 3, 4 and 5.
        Slider(
            value = value,
            onValueChange = { onValueChange(it) },
            modifier =
                Modifier
                    .weight(1f)
                    .metaSemantics(true) { contentDescription = "font slider" },
            steps = steps,
            thumb = {
                SliderDefaults.Thumb(
                    interactionSource = interactionSource,
                    modifier =
                        Modifier
                            .background(MaterialTheme.colorScheme.surface, CircleShape)
                            .border(1.dp, MaterialTheme.colorScheme.surface, CircleShape),
                    colors = SliderDefaults.colors(thumbColor = MaterialTheme.colorScheme.primary),
                    thumbSize = DpSize(thumbSize, thumbSize)
                )
            },
            track = { sliderState ->
                SliderDefaults.Track(
                    sliderState = sliderState,
                    modifier =
                        Modifier
                            .height(trackHeight)
                            .background(Color.Transparent, CircleShape),
                    colors = SliderDefaults.colors(),
                    drawStopIndicator = null,
                    drawTick = { offset, color ->
                        drawCircle(color = color, radius = tickSize.toPx() / 2f, center = offset)
                    },
                    thumbTrackGapSize = 0.dp
                )
            },
            valueRange = valueRange
        )

        // Large-size counterpart: the "Aa" marker is drawn at maxTextSize, which is 50sp from the
        // caller.
        AdaptiveContent(
            { TextSizeLabel("Aa", textStyle, maxTextSize) },
            {
                // Enabled only below the range end. A tap raises the value by valueRange.start;
                // with 1..5, 4 becomes 5.
                TextSizeButton(
                    Modifier.metaSemantics(true) { contentDescription = "increase font size" },
                    "+",
                    textStyle,
                    buttonFontSize,
                    value < valueRange.endInclusive,
                    { onValueChange(value + valueRange.start) }
                )
            }
        )
    }
}

/**
 * Fixed 72dp square button showing a text label. Its disabled state is handled here rather than by
 * OutlinedButton.
 */
@Composable
fun TextSizeButton(
    modifier: Modifier,
    text: String,
    textStyle: TextStyle,
    fontSize: TextUnit,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // OutlinedButton is never given enabled=false, so it stays tappable; the enabled check inside
    // onClick makes taps do nothing. The disabled look comes only from the outline-colored
    // background below.
    OutlinedButton(
        onClick = {
            if (enabled) {
                onClick()
            }
        },
        modifier =
            modifier
                .size(72.dp)
                .then(
                    if (enabled) {
                        Modifier
                    } else {
                        Modifier.background(
                            MaterialTheme.colorScheme.outline,
                            MaterialTheme.shapes.medium
                        )
                    }
                ),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(2.dp, MaterialTheme.colorScheme.outline)
    ) {
        // The label keeps the caption style but uses the button's fixed font size.
        TextSizeLabel(text, textStyle, fontSize)
    }
}

/**
 * Draws text in the given style with only the font size replaced, so the preview "Aa" markers
 * match the caption style at a chosen size.
 */
@Composable
fun TextSizeLabel(
    text: String,
    textStyle: TextStyle,
    fontSize: TextUnit
) {
    Text(text, style = textStyle.copy(fontSize = fontSize))
}

/**
 * Log controls, shown only when showControls is true. Each upload result triggers one snackbar,
 * and each button shows its own snackbar before calling its callback.
 */
@Composable
fun LogsControlsView(
    showControls: Boolean,
    logsUploadResult: Result<Any>?,
    onSendLogs: () -> Unit,
    onClearLogs: () -> Unit
) {
    if (showControls) {
        val snackbarHostState = LocalSnackbarHostState.current

        // A null result, meaning no upload has finished yet, shows nothing.
        when (logsUploadResult?.isSuccess) {
            true -> {
                val sentText = stringResource(R.string.logs_successfully_sent)
                // Keyed on the Result object, so the snackbar shows once per new result and not
                // again on ordinary recompositions with the same result.
                LaunchedEffect(logsUploadResult) {
                    snackbarHostState.showSnackbar(sentText, duration = SnackbarDuration.Short)
                }
            }
            // Same one-shot rule for a failed upload, using the failure message instead.
            false -> {
                val failedText = stringResource(R.string.failed_to_send_logs)
                LaunchedEffect(logsUploadResult) {
                    snackbarHostState.showSnackbar(failedText, duration = SnackbarDuration.Short)
                }
            }
            else -> {}
        }

        val coroutineScope = rememberCoroutineScope()
        val uploadingText = stringResource(R.string.uploading_logs)
        AppButton(
            {
                // showSnackbar suspends until the snackbar goes away, so it runs in its own
                // coroutine. onSendLogs then runs at once instead of waiting.
                coroutineScope.launch {
                    snackbarHostState.showSnackbar(uploadingText, duration = SnackbarDuration.Short)
                }
                onSendLogs()
            },
            Modifier
                .fillMaxWidth()
                .metaSemantics(true) {
                    contentDescription =
                        "send logs button"
                }
        ) { Text("Send logs") }

        Spacer(Modifier.height(12.dp))

        // The "cleared" text is shown as soon as the button is tapped, before and regardless of
        // what onClearLogs does.
        val clearedText = stringResource(R.string.logs_cleared)
        AppButton(
            {
                coroutineScope.launch {
                    snackbarHostState.showSnackbar(clearedText, duration = SnackbarDuration.Short)
                }
                onClearLogs()
            },
            Modifier
                .fillMaxWidth()
                .metaSemantics(true) {
                    contentDescription =
                        "clear logs button"
                }
        ) { Text("Clear logs") }
    }
}

/**
 * Settings row with a bold title, an optional subtitle and a trailing switch. The switch state
 * comes entirely from checked, so it flips only when the caller supplies a new value.
 */
@Composable
fun SettingsRowToggleEntry(
    title: String,
    subtitle: String? = null,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all the width not taken by the switch, so long titles wrap
        // instead of pushing the switch off screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
            )
            // The 2dp spacer and the subtitle appear only when a subtitle is given.
            subtitle?.let {
                Spacer(Modifier.height(2.dp))
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
        // When enabled is false, the switch ignores taps, which is how the PiP row locks itself.
        Switch(
            checked = checked,
            onCheckedChange = { onCheckedChange(it) },
            modifier =
                Modifier.metaSemantics {
                    // The accessibility label comes from the title, for example "<title> toggle".
                    contentDescription = "$title toggle"
                },
            enabled = enabled,
            colors =
                SwitchDefaults.colors(
                    uncheckedThumbColor = MaterialTheme.colorScheme.surfaceVariant,
                    uncheckedTrackColor = MaterialTheme.colorScheme.outline,
                    uncheckedBorderColor = MaterialTheme.colorScheme.outline
                )
        )
    }
}

/**
 * Asks for the call redirection role, or opens the default apps settings when turning it off.
 */
fun requestCallRedirectionRole(
    shouldEnable: Boolean,
    context: Context,
    launcher: ActivityResultLauncher<Intent>
) {
    // On enable, the role request runs only on SDK 29 or newer and when a RoleManager is
    // available. Otherwise nothing is launched and the launcher's result callback never fires.
    if (shouldEnable) {
        if (Build.VERSION.SDK_INT >= 29) {
            val roleManager = androidx.core.content.ContextCompat.getSystemService(context, RoleManager::class.java)
            // The launched intent returns through the launcher, whose callback turns RESULT_OK
            // into the enabled state.
            roleManager
                ?.createRequestRoleIntent("android.app.role.CALL_REDIRECTION")
                ?.let { launcher.launch(it) }
        }
        // Returning here keeps the enable path from also opening the default-apps screen below.
        return
    }
    // On disable, the system default-apps screen opens as a plain activity. No result comes back,
    // so this function reports no state change.
    context.startActivity(Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"))
}
