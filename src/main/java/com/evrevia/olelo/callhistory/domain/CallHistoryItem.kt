/*
 * Models the call history as a sealed type whose one case here, CallLogItem, holds a call as the
 * engine logged it, plus mappers to and from the stored CallLog row. toEntity turns enums into
 * their codes and Instants into epoch milliseconds, and toData turns them back. A round trip keeps
 * every field except hasCaptions, which the row lacks, so it comes back false. The number and name
 * getters parse the SIP address again on each read.
 */
package com.evrevia.olelo.callhistory.domain

import common.CallLog
import java.time.Duration
import java.time.Instant
import org.linphone.core.Factory

/** An entry of the app's call history. */
sealed class CallHistoryItem {
    /**
     * Every history entry is keyed by the engine's call id, which is also the key that toEntity
     * stores.
     */
    abstract val callId: String

    /**
     * One logged call. Addresses are the SIP addresses as the engine wrote them; the numbers and
     * names are read from them. durationSeconds counts from answer to end, 0 for an unanswered
     * call. hasCaptions is known while the call runs and is not stored.
     */
    data class CallLogItem(
        override val callId: String,
        val fromSipUri: String,
        val toSipUri: String,
        val direction: AppCallDirection,
        val startTime: Instant,
        val endTime: Instant? = null,
        val connectTime: Instant? = null,
        val status: AppCallStatus? = null,
        val audioQualityScore: Double = 0.0,
        val rating: Byte? = null,
        val sentDtmfs: String? = null,
        val lastSipCode: Short? = null,
        val isPossibleSpam: Boolean? = null,
        val reason: AppCallReason? = null,
        val hasCaptions: Boolean = false,
    ) : CallHistoryItem() {
        val isIncoming: Boolean get() = direction == AppCallDirection.INCOMING
        /**
         * Each read builds a new address through the engine's Factory. When createAddress returns
         * null, this getter and the three below also return null.
         */
        val callerNumber: String? get() = Factory.instance().createAddress(fromSipUri)?.username
        val callerName: String? get() = Factory.instance().createAddress(fromSipUri)?.displayName
        val calleeNumber: String? get() = Factory.instance().createAddress(toSipUri)?.username
        val calleeName: String? get() = Factory.instance().createAddress(toSipUri)?.displayName
        /**
         * Picks the other party: the caller for an incoming call, the callee for an outgoing one.
         */
        val remoteNumber: String? get() = if (isIncoming) callerNumber else calleeNumber
        /**
         * Whole seconds from connect to end, with the fraction dropped. For example, connect at
         * 10:00:00.000 and end at 10:01:30.900 gives 90. If either instant is missing, the result
         * is 0.
         */
        val durationSeconds: Long
            get() = if (connectTime != null && endTime != null) Duration.between(connectTime, endTime).seconds else 0L
    }
}

/**
 * direction is always stored as a code, while status and reason are stored as null when absent;
 * hasCaptions has no column and is dropped.
 */
fun CallHistoryItem.CallLogItem.toEntity(): CallLog = CallLog(
    callId = callId,
    fromSipUri = fromSipUri,
    toSipUri = toSipUri,
    direction = direction.code,
    startTsMillis = startTime.toEpochMilli(),
    endTsMillis = endTime?.toEpochMilli(),
    connectTsMillis = connectTime?.toEpochMilli(),
    status = status?.code,
    audioQualityScore = audioQualityScore,
    userRating = rating,
    sentDtmfs = sentDtmfs,
    lastSipCode = lastSipCode,
    isPossibleSpam = isPossibleSpam,
    reason = reason?.code,
)

/**
 * An unknown direction code falls back to OUTGOING and is never null, but an unknown status or
 * reason code becomes null; hasCaptions takes its default, false.
 */
fun CallLog.toData(): CallHistoryItem.CallLogItem = CallHistoryItem.CallLogItem(
    callId = callId,
    fromSipUri = fromSipUri,
    toSipUri = toSipUri,
    direction = AppCallDirection.fromCode(direction),
    startTime = Instant.ofEpochMilli(startTsMillis),
    endTime = endTsMillis?.let(Instant::ofEpochMilli),
    connectTime = connectTsMillis?.let(Instant::ofEpochMilli),
    status = AppCallStatus.fromCode(status),
    audioQualityScore = audioQualityScore,
    rating = userRating,
    sentDtmfs = sentDtmfs,
    lastSipCode = lastSipCode,
    isPossibleSpam = isPossibleSpam,
    reason = AppCallReason.fromCode(reason),
)
