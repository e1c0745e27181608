/*
 * How long each call lasted from the moment it started (going out or ringing in, as the call
 * analytics recorded it) to its end.
 */
package shared

import com.evrevia.olelo.telecom.CallAnalyticsEvent
import com.evrevia.olelo.telecom.CallAnalyticsEventReporter
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

object CallSessionRegistry {
    private val durations = ConcurrentHashMap<String, Long>()

    suspend fun endSession(callId: String) {
        val start = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.OutgoingStart::class)
            ?: CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.IncomingStart::class)
            ?: CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.Received::class)
            ?: return
        durations[callId] = Duration.between(start.time, Instant.now()).seconds
    }

    /** Seconds, null for a call whose start was not recorded or that has not ended. */
    fun durationOf(callId: String): Long? = durations[callId]
}
