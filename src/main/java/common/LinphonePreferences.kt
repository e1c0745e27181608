package common

import android.content.Context
import android.media.AudioManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The calling settings (ringtone, own captions, full-screen incoming calls, transcripts,
 * flashlight, caller ID) and the SIP account setup flags, kept in the app preferences' default
 * table; and the call audio mode for calls the app itself carries (no telecom framework).
 */
@Singleton
class LinphonePreferences @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appPrefs: AppPreferences,
) {
    private var callAudioApplied = false

    private fun flag(key: String, default: Boolean) = appPrefs.getBoolean(key, default, "")

    private fun setFlag(key: String, value: Boolean) = appPrefs.putBoolean(key, value, "")

    fun useDeviceRingtone(): Boolean = flag(DEVICE_RINGTONE, false)

    fun setUseDeviceRingtone(enabled: Boolean) = setFlag(DEVICE_RINGTONE, enabled)

    fun showMyCaptions(): Boolean = flag(AppPreferences.KEY_SHOW_MY_CAPTIONS, true)

    fun setShowMyCaptions(enabled: Boolean) = setFlag(AppPreferences.KEY_SHOW_MY_CAPTIONS, enabled)

    fun showIncomingCallsInFullScreen(): Boolean = flag(INCOMING_FULL_SCREEN, true)

    fun setShowIncomingCallsInFullScreen(enabled: Boolean) = setFlag(INCOMING_FULL_SCREEN, enabled)

    fun saveCallTranscripts(): Boolean = flag(SAVE_TRANSCRIPTS, true)

    fun setSaveCallTranscripts(enabled: Boolean) = setFlag(SAVE_TRANSCRIPTS, enabled)

    fun blinkFlashlightOnIncomingCall(): Boolean = flag(FLASHLIGHT, false)

    fun setBlinkFlashlightOnIncomingCall(enabled: Boolean) = setFlag(FLASHLIGHT, enabled)

    fun isCallerIdEnabled(): Boolean = flag(CALLER_ID, false)

    fun setCallerIdEnabled(isEnabled: Boolean) = setFlag(CALLER_ID, isEnabled)

    fun setAccountConfigured(configured: Boolean) = setFlag(ACCOUNT_CONFIGURED, configured)

    fun setAccountEnabled(enabled: Boolean) = setFlag(ACCOUNT_ENABLED, enabled)

    fun setVoicemailEnabled(enabled: Boolean) = setFlag(VOICEMAIL_ENABLED, enabled)

    fun setIceEnabled(enabled: Boolean) = setFlag(ICE_ENABLED, enabled)

    fun setVoicemailCode(code: String) = appPrefs.putString(VOICEMAIL_CODE, code, "")

    /** Puts the device in call audio mode, for a call the app carries without the telecom framework. */
    fun applyCallAudio() {
        context.getSystemService(AudioManager::class.java)?.mode = AudioManager.MODE_IN_COMMUNICATION
        callAudioApplied = true
    }

    /** Gives the audio mode back when the app had set it. */
    fun resetCallAudio() {
        if (callAudioApplied) {
            context.getSystemService(AudioManager::class.java)?.mode = AudioManager.MODE_NORMAL
            callAudioApplied = false
        }
    }

    /** The core has stopped: nothing the app set for its calls stays in force. */
    fun clear() = resetCallAudio()

    companion object {
        const val DEVICE_RINGTONE = "use_device_ringtone"
        const val INCOMING_FULL_SCREEN = "incoming_call_full_screen"
        const val SAVE_TRANSCRIPTS = "save_call_transcripts"
        const val FLASHLIGHT = "flashlight_on_incoming_call"
        const val CALLER_ID = "caller_id_enabled"
        const val ACCOUNT_CONFIGURED = "account_configured"
        const val ACCOUNT_ENABLED = "account_enabled"
        const val VOICEMAIL_ENABLED = "voicemail_enabled"
        const val ICE_ENABLED = "ice_enabled"
        const val VOICEMAIL_CODE = "voicemail_code"
    }
}
