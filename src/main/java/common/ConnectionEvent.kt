/*
 * What happens on a call's captions connection, as WebSocketConnection reports it.
 */
package common

import o.CaptionMessage

sealed class ConnectionEvent {
    object Connected : ConnectionEvent()

    data class Message(val caption: CaptionMessage) : ConnectionEvent()

    /** The backend refused or ended the captions of the call, with its error code. */
    data class Error(val reason: Reason) : ConnectionEvent() {
        data class Reason(val code: Int, val message: String?)
    }

    data class Closed(val code: Int, val reason: String) : ConnectionEvent()

    data class Failed(val throwable: Throwable) : ConnectionEvent()
}
