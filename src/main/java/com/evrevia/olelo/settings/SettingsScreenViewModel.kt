/*
 * Backs the settings screen with one mutable SettingsState that is exposed to the UI as a
 * read-only SettingsUiState flow. Only captionsFontSize is read at construction; onStart
 * reloads every other field from the preference stores, feature flags and device checks. Each user
 * action follows the same path: log through Logger and logSettingsEvent, write the new value to
 * its store, then copy it into the state so the UI recomposes. The language change and log sending
 * run in viewModelScope coroutines and update the state only after their service call returns.
 */
package com.evrevia.olelo.settings

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.evrevia.olelo.LanguageManager
import com.evrevia.olelo.compose.theme.BubbleStyle
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import common.Analytics
import common.CallRedirectPreferences
import common.FeatureFlagManager
import common.LinphonePreferences
import app.core.Logger
import common.PipFlag
import common.ScreenSharedState
import common.SettingsState
import common.SettingsUiState
import common.ThemeController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.linphone.settings.OleloPreferences
import org.linphone.settings.OleloThemeMode

/**
 * The constructor receives the stores and services it reads and writes; sharedState is only passed
 * on to BaseViewModel.
 */
@HiltViewModel
class SettingsScreenViewModel @Inject constructor(
    private val featureFlagManager: FeatureFlagManager,
    private val linphonePreferences: LinphonePreferences,
    private val prefs: OleloPreferences,
    private val callRedirectPrefs: CallRedirectPreferences,
    private val languageManager: LanguageManager,
    private val themeController: ThemeController,
    private val pipFlag: PipFlag,
    private val settingsService: SettingsService,
    private val analytics: Analytics,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState) {
    /**
     * Seeded with the stored caption font size so that value is right even before onStart
     * fills the remaining fields.
     */
    private val mutableUiState = MutableStateFlow(
        SettingsState(
            captionsFontSize = prefs.captionsFontSize().toFloat(),
        ),
    )

    /**
     * Every new SettingsState is mapped through toUiState. Eagerly starts collecting in
     * viewModelScope at once, and the initial value is computed from the current state, so
     * subscribers always get a value.
     */
    val uiState: StateFlow<SettingsUiState> = mutableUiState.map {
        it.toUiState()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, mutableUiState.value.toUiState())

    /**
     * A getter, so each read builds a new ScreenState.Initial rather than sharing one instance.
     */
    override val screenState: ScreenState
        get() = ScreenState.Initial()

    override fun onStart() {
        super.onStart()

        // Logged once per call, so it fires again each time the screen becomes visible.
        analytics.trackEvent("ui_view_shown", mapOf("view_name" to "settings"))

        // Reloads every value on each show, so changes made elsewhere appear when the screen
        // returns. isEnglishDefault is true for any selected language except "es-US".
        // isFeatureFlagManagerEnabled is true only when rawFlags is neither null nor empty.
        mutableUiState.update {
            it.copy(
                useDeviceRingtoneForIncomingCalls = linphonePreferences.useDeviceRingtone(),
                showMyCaptions = linphonePreferences.showMyCaptions(),
                showIncomingCallsInFullScreen = linphonePreferences.showIncomingCallsInFullScreen(),
                useAppForCallRedirection = callRedirectPrefs.useAppForCallRedirection(),
                saveCallTranscripts = linphonePreferences.saveCallTranscripts(),
                isEnglishDefault = languageManager.selectedLanguage != "es-US",
                themeMode = prefs.themeMode(),
                showHapticFeedbackSetting = settingsService.hasVibrator(),
                hapticFeedbackEnabled = prefs.isHapticFeedbackEnabled(),
                canPictureInPicture = pipFlag.canUsePictureInPicture(),
                showPictureInPictureSetting = pipFlag.isPictureInPictureSettingVisible(),
                usePictureInPicture = pipFlag.isPictureInPictureEnabled(),
                blinkFlashlightOnIncomingCall = linphonePreferences.blinkFlashlightOnIncomingCall(),
                captionsFontSize = prefs.captionsFontSize().toFloat(),
                captionStyle = prefs.captionStyle(),
                isFeatureFlagManagerEnabled = !featureFlagManager.rawFlags().isNullOrEmpty(),
            )
        }
    }

    override val logTag: String = "[settings]"

    fun onShowIncomingCallsInFullScreenToggled(newValue: Boolean) {
        Logger.i("[settings] onShowIncomingCallsInFullScreenToggled($newValue)")
        logSettingsEvent("toggle show incoming in fullscreen", if (newValue) "enable" else "disable")

        // Only enabling logs this event, and it goes through the static Analytics.logEvent rather
        // than the injected analytics instance.
        if (newValue) {
            Analytics.logEvent("permission_granted", bundleOf("name" to "systemAlertWindow"))
        }
        linphonePreferences.setShowIncomingCallsInFullScreen(newValue)
        mutableUiState.update { it.copy(showIncomingCallsInFullScreen = newValue) }
    }

    fun onIsEnglishDefaultForCaptionsToggled(newValue: Boolean) {
        Logger.i("[settings] onIsEnglishDefaultToggled($newValue)")
        logSettingsEvent("captions language", if (newValue) "english" else "spanish")
        // setLanguage suspends, so the toggle changes only after it returns. On failure the state
        // takes the opposite of newValue. For example, switching to Spanish (newValue false) with
        // a failed result leaves isEnglishDefault true.
        viewModelScope.launch {
            // If the language could not be set, revert to the previous value
            val result = settingsService.setLanguage(
                if (newValue) "en-US" else "es-US",
            )

            mutableUiState.update {
                it.copy(isEnglishDefault = if (result.isSuccess) newValue else !newValue)
            }
        }
    }

    fun onUseDeviceRingtoneToggled(newValue: Boolean) {
        Logger.i("[settings] onUseDeviceRingtoneToggled($newValue)")
        logSettingsEvent("toggle use ringtone", if (newValue) "enable" else "disable")

        // The preference is written before the state is updated, so the value seen by the UI has
        // already been stored. Each of the other toggles below follows the same order.
        linphonePreferences.setUseDeviceRingtone(newValue)
        mutableUiState.update {
            it.copy(
                useDeviceRingtoneForIncomingCalls = newValue,
            )
        }
    }

    fun onShowMyCaptionsToggled(newValue: Boolean) {
        Logger.i("[settings] onShowMyCaptionsToggled($newValue)")
        logSettingsEvent("toggle show my captions", if (newValue) "enable" else "disable")
        linphonePreferences.setShowMyCaptions(newValue)
        mutableUiState.update {
            it.copy(
                showMyCaptions = newValue,
            )
        }
    }

    fun onBlinkFlashlightOnIncomingCallToggled(newValue: Boolean) {
        Logger.i("[settings] onBlinkFlashlightOnIncomingCall($newValue)")
        logSettingsEvent("toggle blink flashlight", if (newValue) "enable" else "disable")

        linphonePreferences.setBlinkFlashlightOnIncomingCall(newValue)
        mutableUiState.update {
            it.copy(
                blinkFlashlightOnIncomingCall = newValue,
            )
        }
    }

    fun onUsePipToggled(newValue: Boolean) {
        Logger.i("[settings] onUsePipToggled($newValue)")
        logSettingsEvent("toggle picture in picture", if (newValue) "enable" else "disable")
        pipFlag.setPictureInPictureEnabled(newValue)
        mutableUiState.update {
            it.copy(
                usePictureInPicture = newValue,
            )
        }
    }

    fun onCaptionsFontSizeChanged(newValue: Float) {
        Logger.i("[settings] onCaptionsFontSizeChanged($newValue)")
        logSettingsEvent("captions font size", newValue.toString())
        // The store keeps an Int, so toInt drops the fraction. The state keeps the Float, so 17.8
        // is saved as 17 but shown as 17.8 until onStart reads the stored value back.
        prefs.setCaptionsFontSize(newValue.toInt())
        mutableUiState.update {
            it.copy(
                captionsFontSize = newValue,
            )
        }
    }

    fun onHapticFeedbackToggled(newValue: Boolean) {
        Logger.i("[settings] onHapticFeedbackToggled($newValue)")
        val state = if (newValue) "enable" else "disable"
        logSettingsEvent("toggle haptic feedback", state)
        prefs.setHapticFeedbackEnabled(newValue)
        mutableUiState.update {
            it.copy(
                hapticFeedbackEnabled = newValue,
            )
        }
    }

    fun onSaveCallTranscriptsToggled(newValue: Boolean) {
        Logger.i("[settings] onSaveCallTranscriptsToggled($newValue)")
        logSettingsEvent("toggle save transcripts", if (newValue) "enable" else "disable")
        linphonePreferences.setSaveCallTranscripts(newValue)
        mutableUiState.update {
            it.copy(
                saveCallTranscripts = newValue,
            )
        }
    }

    fun onCaptionStyleChanged(newValue: BubbleStyle) {
        Logger.i("[settings] onCaptionStyleChanged($newValue)")
        logSettingsEvent("change caption ui style", BubbleStyle.toPreferenceValue(newValue).toString())
        prefs.setCaptionStyle(BubbleStyle.toPreferenceValue(newValue))
        // Reads the style back from prefs rather than using newValue, so the state holds whatever
        // the stored value converts to.
        mutableUiState.update {
            it.copy(
                captionStyle = prefs.captionStyle(),
            )
        }
    }

    fun onThemeModeChanged(newValue: OleloThemeMode) {
        Logger.i("[settings] onThemeModeChanged($newValue)")
        logSettingsEvent("ui appearance", newValue.analyticsLabel())
        // applyTheme takes no argument, so the new mode is saved before it is called.
        prefs.setThemeMode(newValue)
        themeController.applyTheme()
        mutableUiState.update {
            it.copy(
                themeMode = newValue,
            )
        }
    }

    fun onClearLogsTapped() {
        Logger.i("[settings] onClearLogsTapped()")
        // Affects only the service; no UI state changes here.
        settingsService.clearSettingsCache()
    }

    fun onSendLogsTapped() {
        Logger.i("[settings] onSendLogsTapped()")
        viewModelScope.launch {
            // isError holds the final WorkInfo.State returned by sendLogs, not a flag.
            val isError = settingsService.sendLogs()
            // SUCCEEDED maps to a success result and FAILED to a failure. Any other state, such as
            // CANCELLED, yields null, which clears logSendResult in the state.
            val result =
                if (isError == WorkInfo.State.SUCCEEDED) {
                    Result.success(Any())
                } else if (isError == WorkInfo.State.FAILED) {
                    Result.failure(Exception())
                } else {
                    null
                }
            mutableUiState.update { it.copy(logSendResult = result) }
        }
    }

    fun onUseAppForCallRedirectionToggled(newValue: Boolean) {
        Logger.i("[settings] onUseAppForCallRedirectionToggled($newValue)")
        logSettingsEvent("toggle use call redirect", if (newValue) "enable" else "disable")

        // Nothing is written here. The state is refreshed from callRedirectPrefs, and newValue is
        // used only in the log and analytics calls.
        mutableUiState.update {
            it.copy(
                useAppForCallRedirection = callRedirectPrefs.useAppForCallRedirection(),
            )
        }
    }

    /**
     * Every toggle reports through this method under the "settings" screen. The value may be null
     * and is passed unchanged to logUiEvent.
     */
    fun logSettingsEvent(eventName: String, value: String?) {
        analytics.logUiEvent(screen = "settings", action = eventName, value = value)
    }

    companion object
}
