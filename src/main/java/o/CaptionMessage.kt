/*
 * One caption line received for a call. Lines of one turn share a turnId; tSeq counts the
 * versions of a turn, hypotheses first and the final line last. Channel 0 carries the other
 * party, channel 1 the user's own speech.
 */
package o

import com.evrevia.olelo.captions.domain.CaptionType
import common.CaptionSpeaker
import java.time.Instant

data class CaptionMessage(
    val callId: String,
    val type: CaptionType,
    val text: String,
    val channel: Channel,
    val turnId: Int,
    val tSeq: Int,
    val offset: Int,
    val timestamp: Instant,
) {
    val speaker: CaptionSpeaker get() = CaptionSpeaker(channel.index, !channel.isChannel0, "")

    val length: Int get() = text.length

    data class Channel(val index: Int) {
        val isChannel0: Boolean get() = index == 0
    }
}
