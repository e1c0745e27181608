/*
 * Turns a caption line received for a call into the line the live captions list shows.
 */
package shared

import com.evrevia.olelo.captions.domain.CaptionType
import o.CaptionMessage
import o.LiveCaption

object CaptionItemMapper {
    fun map(message: CaptionMessage): LiveCaption = LiveCaption(
        key = "${message.callId}_${message.channel.index}_${message.turnId}",
        text = message.text,
        isOutgoing = message.speaker.isOutgoing,
        isFinal = message.type != CaptionType.HYPOTHESIS,
    )
}
