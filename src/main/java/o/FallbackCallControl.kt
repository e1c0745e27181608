/*
 * Runs the calls when the platform's telecom can't (no phone account or no connection service):
 * the app holds the audio focus itself, ringing while a call rings in and for voice while a call
 * is connected, shows the incoming call's screen, and gives the focus back when calls end.
 */
package o

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import app.core.Logger
import com.evrevia.olelo.telecom.ui.CallPresentation
import common.CallEventHandler
import javax.inject.Inject
import javax.inject.Singleton
import org.linphone.core.Call

@Singleton
class FallbackCallControl @Inject constructor(
    private val audioManager: AudioManager,
    private val callPresentation: CallPresentation,
) : CallEventHandler {
    private var focusRequest: AudioFocusRequest? = null

    override suspend fun handleCallState(call: Call, state: Call.State?): Boolean {
        when (state) {
            Call.State.IncomingReceived -> {
                requestFocus(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                callPresentation.presentIncomingCall(call)
            }
            Call.State.OutgoingInit, Call.State.Connected, Call.State.StreamsRunning, Call.State.Resuming ->
                requestFocus(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            else -> {}
        }
        return true
    }

    override suspend fun onLastCallEnded() = release()

    @Synchronized
    fun release() {
        focusRequest?.let {
            Logger.i("[fallbackCallControl] releasing audio focus")
            audioManager.abandonAudioFocusRequest(it)
        }
        focusRequest = null
    }

    @Synchronized
    private fun requestFocus(usage: Int) {
        if (focusRequest?.audioAttributes?.usage == usage) return
        release()
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(usage).build())
            .build()
        audioManager.requestAudioFocus(request)
        focusRequest = request
    }
}
