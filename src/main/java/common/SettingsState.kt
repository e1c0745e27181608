/*
 * The settings screen's values as its view model keeps them: what is stored, what the device
 * offers, and the outcome of the last log upload. toUiState gives the screen's view of them.
 */
package common

import android.os.Build
import org.linphone.settings.OleloThemeMode

data class SettingsState(
    val useDeviceRingtoneForIncomingCalls: Boolean = false,
    val showMyCaptions: Boolean = false,
    val showIncomingCallsInFullScreen: Boolean = false,
    val useAppForCallRedirection: Boolean = false,
    val saveCallTranscripts: Boolean = false,
    val isEnglishDefault: Boolean = true,
    val themeMode: OleloThemeMode = OleloThemeMode.AUTO,
    val showHapticFeedbackSetting: Boolean = false,
    val hapticFeedbackEnabled: Boolean = false,
    val canPictureInPicture: Boolean = false,
    val showPictureInPictureSetting: Boolean = false,
    val usePictureInPicture: Boolean = false,
    val blinkFlashlightOnIncomingCall: Boolean = false,
    val captionsFontSize: Float,
    val captionStyle: Int = 0,
    val isFeatureFlagManagerEnabled: Boolean = false,
    val logSendResult: Result<Any>? = null,
) {
    /** The call redirection role exists from Android 10 on; the log controls need remote flags. */
    fun toUiState() = SettingsUiState(
        deviceRingtone = useDeviceRingtoneForIncomingCalls,
        showMyCaptions = showMyCaptions,
        fullScreenIncomingCall = showIncomingCallsInFullScreen,
        callRedirectionAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
        callRedirection = useAppForCallRedirection,
        callTranscripts = saveCallTranscripts,
        englishCaptions = isEnglishDefault,
        themeMode = themeMode,
        hapticFeedbackAvailable = showHapticFeedbackSetting,
        hapticFeedback = hapticFeedbackEnabled,
        pipAvailable = showPictureInPictureSetting,
        pipDisabled = !canPictureInPicture,
        pip = usePictureInPicture,
        flashlightOnIncomingCall = blinkFlashlightOnIncomingCall,
        captionTextSize = captionsFontSize,
        showLogsControls = isFeatureFlagManagerEnabled,
        logsUploadResult = logSendResult,
    )
}
