package app

import com.evrevia.olelo.callhistory.CallType
import common.Caption
import java.time.Instant
import java.time.ZoneId
import o.ResolvedName

/**
 * A call of the history as the screens show it: the resolved names of both sides, the other
 * party's number, its start time (epoch millis) and the call's saved captions once loaded.
 */
data class UserCallLog(
    val callId: String,
    val callType: CallType,
    val durationSeconds: Long,
    val callerDisplayName: ResolvedName,
    val calleeDisplayName: ResolvedName,
    val number: String,
    val formattedNumber: String,
    val timestamp: Long,
    val isSpam: Boolean,
    val captions: MutableSet<Caption>,
    val rating: Int?,
) {
    /** Calls of one day share a group. */
    val groupKey: String get() = Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).toLocalDate().toString()

    /** Calls to service codes (such as the voicemail inbox) carry no conversation to rate. */
    fun isExcludedFromRating(): Boolean = number.startsWith("*")
}
