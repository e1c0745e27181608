/*
 * Hears the live captions of a call change: captions is the whole list to show for callId, one
 * line per turn at its latest version, oldest first.
 */
package shared

import o.CaptionMessage

interface LiveCaptionsListener {
    fun onMessagesUpdated(callId: String, captions: List<CaptionMessage>)
}
