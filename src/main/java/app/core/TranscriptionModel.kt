package app.core

/**
 * An in-person transcription as the screens save and read it: its name, when it was recorded
 * (epoch ms), how long the recording ran (ms), its captions, and whether its rating prompt is
 * shown.
 */
data class TranscriptionModel(
    val id: Long,
    val text: String,
    val createdAt: Long,
    val updatedAt: Long,
    val captions: List<CaptionModel>?,
    val isFinal: Boolean,
)
