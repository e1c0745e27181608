/*
 * Turns the events of the calls' captions connections into captions. Each caption line received
 * is kept (every version of every turn) and stored as the call's captions, and the call's live
 * list, one line per turn and channel at its latest version, is published to LiveCaptionRegistrar. In conference mode every call of the
 * conference shows the lines of all of them, in the order they were spoken. The display name of
 * each call's far end is kept for the call's captions.
 */
package common

import app.core.Logger
import com.evrevia.olelo.captions.data.db.CallCaptionStore
import com.evrevia.olelo.captions.domain.CaptionType
import com.evrevia.olelo.telecom.CallCaptionsTracker
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import o.CaptionMessage
import shared.LiveCaptionRegistrar

@Singleton
class EventProcessor @Inject constructor(
    private val liveCaptionRegistrar: LiveCaptionRegistrar,
    private val callCaptionsTracker: CallCaptionsTracker,
    private val callCaptionStore: CallCaptionStore,
) {
    /** Every line received per call, in arrival order. */
    private val received = ConcurrentHashMap<String, MutableList<CaptionMessage>>()
    private val displayNames = ConcurrentHashMap<String, String>()

    @Volatile
    private var conferenceMode = false

    fun process(connectionId: String, event: ConnectionEvent) {
        when (event) {
            is ConnectionEvent.Connected -> callCaptionsTracker.touch(connectionId)
            is ConnectionEvent.Message -> onCaption(connectionId, event.caption)
            is ConnectionEvent.Error -> Logger.w("[captions] error ${event.reason.code} on $connectionId: ${event.reason.message}")
            is ConnectionEvent.Closed -> Logger.i("[captions] connection $connectionId closed (${event.code})")
            is ConnectionEvent.Failed -> Logger.w(event.throwable, "[captions] connection $connectionId failed")
        }
    }

    private fun onCaption(callId: String, caption: CaptionMessage) {
        callCaptionsTracker.update(caption)
        val lines = received.getOrPut(callId) { mutableListOf() }
        val stored = synchronized(lines) {
            lines.add(caption)
            lines.map(::toCaption)
        }
        callCaptionStore.updateCallCaptions(callId, stored)
        if (conferenceMode) {
            val merged = received.keys.flatMap(::liveLines).sortedBy { it.timestamp }
            received.keys.forEach { liveCaptionRegistrar.publish(it, merged) }
        } else {
            liveCaptionRegistrar.publish(callId, liveLines(callId))
        }
    }

    /** The call's lines, one per channel and turn at its highest tSeq, in the order the turns began. */
    private fun liveLines(callId: String): List<CaptionMessage> {
        val lines = received[callId] ?: return emptyList()
        val latest = LinkedHashMap<Pair<Int, Int>, CaptionMessage>()
        synchronized(lines) {
            for (line in lines) {
                val key = line.channel.index to line.turnId
                val current = latest[key]
                if (current == null || current.tSeq <= line.tSeq) latest[key] = line
            }
        }
        return latest.values.toList()
    }

    private fun toCaption(line: CaptionMessage): Caption = Caption(
        author = Caption.Author(line.channel.index.toString(), isSystem = line.type == CaptionType.SYSTEM_INFO),
        captionId = line.turnId,
        revision = line.tSeq,
        text = line.text,
        type = line.type,
        timestamp = line.timestamp,
    )

    fun setDisplayName(callId: String, displayName: String) {
        displayNames[callId] = displayName
    }

    fun enterConferenceMode() {
        conferenceMode = true
    }

    fun exitConferenceMode() {
        conferenceMode = false
    }

    fun reset() {
        received.clear()
        displayNames.clear()
        conferenceMode = false
        liveCaptionRegistrar.clear()
    }
}
