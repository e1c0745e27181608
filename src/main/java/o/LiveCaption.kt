/*
 * One line of the live captions list of the connected-call screen; key is unique per channel and
 * turn of a call, so a turn's newer version takes the place of the older one.
 */
package o

data class LiveCaption(
    val key: String,
    val text: String,
    val isOutgoing: Boolean,
    val isFinal: Boolean,
)
