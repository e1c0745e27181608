/*
 * Works as a watchdog for each connection. Every schedule call records the current epoch second
 * and restarts a three-second timer. When a timer runs out with no newer ping, the connection is
 * closed through the delegate and its state is dropped. Both maps are keyed by connection id and
 * are concurrent because the timer coroutines run on the provided dispatcher, apart from the
 * callers.
 */
package com.evrevia.olelo.captions.data.ws

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import o.DispatcherProvider
import app.core.Logger
import o.WebsocketClient
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.seconds

/**
 * Manages scheduled disconnects for websocket connections. When [schedule] is called, it will
 * schedule a disconnect after 3 seconds of inactivity. If [schedule] is called again before the
 * disconnect, it will schedule another disconnect.
 */
internal class WebsocketDisconnectScheduler(private val delegate: WebsocketClient) {
    private val scheduledJobs = ConcurrentHashMap<String, Job>()

    /**
     * Map of the last time epoch which a ping was received for a connection. Pings are recorded by
     * calling [schedule].
     */
    private val lastPingEpochSeconds = ConcurrentHashMap<String, Long>()

    /**
     * Cancels the pending timer and forgets the connection; it does not close the socket itself.
     */
    fun disconnect(connectionId: String) {
        scheduledJobs[connectionId]?.cancel()
        clearConnectionState(connectionId)
    }

    /**
     * Forgets the scheduled job and the last ping time stored for a websocket client.
     */
    fun clearConnectionState(connectionId: String) {
        scheduledJobs.remove(connectionId)
        lastPingEpochSeconds.remove(connectionId)
    }

    /** Schedules a disconnect after 3 seconds of inactivity unless cancelled or rescheduled. */
    fun schedule(connectionId: String) {
        // Cancelling first leaves at most one pending timer per connection, so each ping pushes
        // the deadline back.
        scheduledJobs[connectionId]?.cancel()

        lastPingEpochSeconds[connectionId] = Instant.now().epochSecond

        scheduledJobs[connectionId] = CoroutineScope(DispatcherProvider.dispatcher()).launch {
            delay(3.seconds)
            // The fallback of 0 applies when the entry has been removed in the meantime; it makes
            // the elapsed time very large, which leads to the close.
            val lastPingEpochSeconds = lastPingEpochSeconds[connectionId] ?: 0L
            val secondsSinceLastPing = Instant.now().epochSecond - lastPingEpochSeconds

            // The comparison uses whole seconds. For example, a ping stored as 100 and checked at
            // 103 gives 3, so the connection is closed; a newer ping would already have cancelled
            // this job.
            if (secondsSinceLastPing >= 3) {
                Logger.w(
                    "[websocket] performing disconnect, as last ping was at $lastPingEpochSeconds ($secondsSinceLastPing seconds ago)"
                )
                delegate.close(connectionId, 1011, "missing ping at interval")
                clearConnectionState(connectionId)
            }
        }
    }

    companion object
}
