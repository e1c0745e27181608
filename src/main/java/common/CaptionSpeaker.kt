/*
 * Who said a caption line: its channel, whether it is the user's own speech, and a display name.
 */
package common

data class CaptionSpeaker(
    val channel: Int,
    val isOutgoing: Boolean,
    val name: String,
)
