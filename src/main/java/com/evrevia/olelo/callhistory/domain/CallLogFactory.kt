/*
 * Turns an engine CallLog, together with times and extras that the caller passes in, into a
 * CallLogItem. The engine's status and direction enums are mapped to the app's enums, and the
 * log's start date is read as epoch seconds. The connect and end times come from the caller, not
 * from the log. The spam flag is asked from SpamChecker for the log's remote address.
 */
package com.evrevia.olelo.callhistory.domain

import app.core.SpamChecker
import java.time.Instant
import org.linphone.core.Call
import org.linphone.core.CallLog

/** Builds call history entries from the engine's call logs. */
object CallLogFactory {
    /**
     * When connectedAt or disconnectedAt is null, durationSeconds is 0. audioQualityScoreOverride,
     * when given, replaces the log's own quality.
     */
    fun create(
        linphoneCallLog: CallLog,
        hasCaptions: Boolean,
        connectedAt: Instant? = null,
        disconnectedAt: Instant? = null,
        adjunctServicesString: String? = null,
        audioQualityScoreOverride: Float? = null,
    ): CallHistoryItem.CallLogItem {
        // Any engine status other than Success, Missed or Declined is recorded as ABORTED.
        val status = when (linphoneCallLog.status) {
            Call.Status.Success -> AppCallStatus.SUCCESS
            Call.Status.Missed -> AppCallStatus.MISSED
            Call.Status.Declined -> AppCallStatus.DECLINED
            else -> AppCallStatus.ABORTED
        }
        // An empty adjunctServicesString and a protocol code of 0 or less are stored as null.
        // reason is NOT_ANSWERED only for MISSED and NONE otherwise, so this factory never sets
        // DECLINED_NUMBER_BLOCKED_BY_USER.
        return CallHistoryItem.CallLogItem(
            callId = linphoneCallLog.callId,
            fromSipUri = linphoneCallLog.fromAddress.asString(),
            toSipUri = linphoneCallLog.toAddress.asString(),
            direction = if (linphoneCallLog.dir == Call.Dir.Incoming) AppCallDirection.INCOMING else AppCallDirection.OUTGOING,
            startTime = Instant.ofEpochSecond(linphoneCallLog.startDate),
            endTime = disconnectedAt,
            connectTime = connectedAt,
            status = status,
            audioQualityScore = (audioQualityScoreOverride ?: linphoneCallLog.quality).toDouble(),
            sentDtmfs = adjunctServicesString?.takeIf { it.isNotEmpty() },
            lastSipCode = linphoneCallLog.errorInfo?.protocolCode?.takeIf { it > 0 }?.toShort(),
            reason = if (status == AppCallStatus.MISSED) AppCallReason.NOT_ANSWERED else AppCallReason.NONE,
            hasCaptions = hasCaptions,
            // The network's verdict, as the older call log stored it at each state change.
            isPossibleSpam = SpamChecker.isSpam(linphoneCallLog.remoteAddress),
        )
    }
}
