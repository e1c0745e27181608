package common

import com.evrevia.olelo.captions.domain.CaptionType
import java.time.Instant

/**
 * A saved caption line of a call. captionId is the turn it belongs to and revision its version
 * within the turn (hypotheses first, the final line last). The author is the channel: 0 the other
 * party, 1 the user; system lines come from the captioning service itself.
 */
data class Caption(
    val author: Author,
    val captionId: Int,
    val revision: Int,
    val text: String,
    val type: CaptionType,
    val timestamp: Instant,
    val durationSeconds: Long = 0,
) {
    data class Author(val id: String, val isSystem: Boolean = false) {
        val isUser: Boolean get() = !isSystem && id == "1"
        val isRemote: Boolean get() = !isSystem && id == "0"
    }
}

/** Saved captions to and from call_captions rows. */
object CallCaptionMapper {
    fun toEntity(caption: Caption, callId: String): CallCaptionEntity = CallCaptionEntity(
        callId = callId,
        timestampMillis = caption.timestamp.toEpochMilli(),
        durationSeconds = caption.durationSeconds,
        type = caption.type.code.toLong(),
        value = caption.text,
        channel = caption.author.id.toLong(),
        turnId = caption.captionId.toLong(),
        tseq = caption.revision.toLong(),
    )

    fun toDomain(entity: CallCaptionEntity): Caption {
        val type = CaptionType.fromCode(entity.type.toInt()) ?: CaptionType.FINAL_RECEIVED
        return Caption(
            author = Caption.Author(entity.channel.toString(), isSystem = type == CaptionType.SYSTEM_INFO),
            captionId = entity.turnId.toInt(),
            revision = entity.tseq.toInt(),
            text = entity.value,
            type = type,
            timestamp = Instant.ofEpochMilli(entity.timestampMillis),
            durationSeconds = entity.durationSeconds,
        )
    }
}

/** Caption rows of the older database to call_captions rows. */
object LegacyCaptionMapper {
    fun toEntity(caption: OleloDatabaseHandler.LegacyCaption): CallCaptionEntity = CallCaptionEntity(
        callId = caption.callId,
        timestampMillis = caption.timestampMillis,
        durationSeconds = 0,
        type = caption.type.toLong(),
        value = caption.text,
        channel = caption.channel.toLong(),
        turnId = caption.turnId.toLong(),
        tseq = caption.tseq.toLong(),
    )
}
