/*
 * A line of a caption list. A message is one speaker's text, keyed by its id.
 */
package common

sealed interface CaptionItem {
    val id: String

    data class Message(
        override val id: String,
        val speaker: CaptionSpeaker,
        val text: String,
    ) : CaptionItem
}
