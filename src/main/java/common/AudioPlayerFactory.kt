/*
 * Makes the player of one voicemail file, on the app's audio routes.
 */
package common

import com.evrevia.olelo.utils.AudioRouteUtils
import com.evrevia.olelo.voicemail.list.VoicemailAudioFilePlayer
import javax.inject.Inject

class AudioPlayerFactory @Inject constructor(private val audioRouteUtils: AudioRouteUtils) {
    fun create(path: String): VoicemailAudioFilePlayer = VoicemailAudioFilePlayer(path, audioRouteUtils)
}
