/*
 * Watches each call's stream of caption messages and reports a "captioning_error" analytics event
 * when none has arrived for a connection within the timeout. Every call to onMessageReceived
 * stamps the time in seconds and makes sure a polling loop is running for that connection id. The
 * loop re-checks the gap every CHECK_FREQUENCY seconds for as long as LinphoneApi reports the call
 * as active. monitorJobs and lastMessageTimes are shared between that loop and the cancel paths,
 * keyed by the same connection id. clear() cancels the jobs and drops their state.
 */
package com.evrevia.olelo.lifecycle.service

import com.evrevia.olelo.linphone.LinphoneApi
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import common.Analytics
import common.Clearable
import o.DispatcherProvider
import app.core.Logger
import org.linphone.core.Call

class WebsocketMonitor : Clearable {
    /**
     * Limiting parallelism to one runs message stamps and cancelAll one at a time, and
     * SupervisorJob keeps one failing launch from cancelling the others.
     */
    private val scope = CoroutineScope(DispatcherProvider.default().limitedParallelism(1) + SupervisorJob())
    private val monitorJobs = ConcurrentHashMap<String, Job>()
    private val lastMessageTimes = ConcurrentHashMap<String, Long>()

    override fun clear() = cancelAll()

    fun onMessageReceived(connectionId: String) {
        scope.launch {
            Logger.d("[websocket_monitor] onMessageReceived [$connectionId]")

            // Stored as epoch seconds, so every gap compared against the threshold is in whole
            // seconds.
            lastMessageTimes[connectionId] = Instant.now().epochSecond
            startMonitoring(connectionId)
        }
    }

    private fun startMonitoring(connectionId: String) {
        // Only one loop runs per connection. The entry stays after its loop ends, so later
        // messages for the same id start no new loop until cancelMonitoring removes it.
        if (monitorJobs.containsKey(connectionId)) return

        // The job is launched in its own scope rather than in scope, so only the Job kept in
        // monitorJobs can stop it.
        monitorJobs[connectionId] = CoroutineScope(DispatcherProvider.default()).launch {
            while (isCallActive(connectionId)) {
                checkCaptioningTimeout(connectionId)

                delay(CHECK_FREQUENCY.seconds)
            }
        }
    }

    private fun checkCaptioningTimeout(connectionId: String) {
        // With no stored time the fallback makes the delta negative, so nothing is reported.
        val lastMessageTime = lastMessageTimes[connectionId] ?: Long.MAX_VALUE
        val currentTime = Instant.now().epochSecond
        val messageDelta = currentTime - lastMessageTime

        Logger.d("[websocket_monitor] messageDelta [$messageDelta]")

        // Example: a last message at 1000 and a check at 1300 give a delta of 300, which meets the
        // threshold. The time is reset to 1300, so the next report can come no sooner than 1600.
        if (messageDelta >= CAPTIONING_TIMEOUT_THRESHOLD) {
            Logger.w("[websocket_monitor] no captioned message received for $connectionId in $messageDelta seconds (threshold: $CAPTIONING_TIMEOUT_THRESHOLD seconds)")
            // Restart the timeout window so the error is reported once per threshold period
            lastMessageTimes[connectionId] = Instant.now().epochSecond

            Analytics.logEvent("captioning_error", mapOf("call_id" to connectionId))
        }
    }

    /**
     * A missing call ends the loop, and so do paused or ended states, so monitoring also stops
     * while a call is on hold.
     */
    private fun isCallActive(connectionId: String): Boolean {
        val call = LinphoneApi.getCallById(connectionId) ?: return false
        return !listOf(
            Call.State.Released,
            Call.State.End,
            Call.State.Paused,
            Call.State.PausedByRemote
        ).contains(call.state)
    }


    /**
     * Cancels the monitoring job of the given connection and releases its state.
     **/
    fun cancelMonitoring(connectionId: String) {
        Logger.i("[websocket_monitor] cancelling all monitoring job $connectionId")
        monitorJobs[connectionId]?.cancel()
        releaseMonitor(connectionId)
    }

    private fun cancelAll() {
        scope.launch {
            Logger.i("[websocket_monitor] cancelling all monitoring jobs")
            monitorJobs.keys.forEach { cancelMonitoring(it) }
        }
    }

    /**
     * Cancels the given connection's monitoring job, then forgets the connection.
     */
    private fun releaseMonitor(connectionId: String) {
        monitorJobs[connectionId]?.cancel()
        monitorJobs.remove(connectionId)
        lastMessageTimes.remove(connectionId)
    }

    companion object {
        private const val CHECK_FREQUENCY = 10
        private const val CAPTIONING_TIMEOUT_THRESHOLD = 300L
    }
}
