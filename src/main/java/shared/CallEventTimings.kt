/*
 * How long after one moment of a call another came, in seconds.
 */
package shared

import com.evrevia.olelo.telecom.CallAnalyticsEvent
import java.time.Duration

/** Null when the other moment was not recorded. */
fun CallAnalyticsEvent.timeTo(other: CallAnalyticsEvent?): Double? =
    other?.let { Duration.between(time, it.time).toMillis() / 1000.0 }
