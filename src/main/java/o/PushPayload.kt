/*
 * Fields of a push message's payload: its type ("call", "text", "picture", "voicemail",
 * "remoteCommand" or "empty"), the call id of a call push, and the time the server sent it.
 */
package o

import app.core.RemoteMessageParser
import com.amazon.A3L.messaging.RemoteMessage
import java.util.Date

fun RemoteMessage.getPushPayloadType(): String? = data["type"]

fun RemoteMessage.getPushPayloadCallId(): String? = data["call-id"]

fun RemoteMessage.getPushPayloadSentTime(): Date? = RemoteMessageParser.getSentTime(this)
