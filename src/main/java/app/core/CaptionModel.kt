package app.core

/** A caption of a saved transcription as the in-person screens get it: its text and time (epoch ms). */
data class CaptionModel(
    val text: String,
    val time: Long,
)
