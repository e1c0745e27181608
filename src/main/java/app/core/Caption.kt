package app.core

/**
 * A caption of an in-person transcription: its text and the time (epoch ms) its utterance started.
 * The speech transcriber makes them by start time and text as it recognises speech; saved, each is a
 * row of the Caption table under its transcription's id (both ids are 0 until then).
 */
data class Caption(
    val id: Long = 0L,
    val transcriptionId: Long = 0L,
    val text: String,
    val time: Long,
) {
    constructor(startTime: Long, text: String) : this(text = text, time = startTime)

    val startTime: Long get() = time
}
