/*
 * What the settings screen shows: each switch's value, which entries the device offers, the theme
 * mode, the caption text size, and whether the log controls and a log upload result are shown.
 */
package common

import org.linphone.settings.OleloThemeMode

data class SettingsUiState(
    val deviceRingtone: Boolean,
    val showMyCaptions: Boolean,
    val fullScreenIncomingCall: Boolean,
    val callRedirectionAvailable: Boolean,
    val callRedirection: Boolean,
    val callTranscripts: Boolean,
    val englishCaptions: Boolean,
    val themeMode: OleloThemeMode,
    val hapticFeedbackAvailable: Boolean,
    val hapticFeedback: Boolean,
    val pipAvailable: Boolean,
    val pipDisabled: Boolean,
    val pip: Boolean,
    val flashlightOnIncomingCall: Boolean,
    val captionTextSize: Float,
    val showLogsControls: Boolean,
    val logsUploadResult: Result<Any>?,
)
