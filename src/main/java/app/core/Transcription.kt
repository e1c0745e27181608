package app.core

/**
 * A row of the in-person Transcription table: the transcription's name (column `name`), when it
 * was recorded (`timeRecorded`, epoch ms), how long the recording ran (`durationInMillis`), the
 * user's rating (`rating`, -1 while unrated) and whether the rating prompt is still shown
 * (`showRating`).
 */
data class Transcription(
    val id: Long,
    val text: String,
    val createdAt: Long,
    val updatedAt: Long,
    val status: Int,
    val isFinal: Boolean,
)
