/*
 * Measures, per call, how long the user kept the live captions on, and reports each stretch to
 * analytics when the captions are turned off.
 */
package shared

import common.Analytics
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PrivacyTimeTracker @Inject constructor() {
    private val startedAtMillis = ConcurrentHashMap<String, Long>()

    fun startTracking(callId: String) {
        startedAtMillis.putIfAbsent(callId, System.currentTimeMillis())
    }

    fun stopTracking(callId: String) {
        val start = startedAtMillis.remove(callId) ?: return
        Analytics.logEvent(
            "captions_shown_time",
            mapOf("call_id" to callId, "seconds" to (System.currentTimeMillis() - start) / 1000),
        )
    }
}
