/*
 * Where a call stands for the in-call screens, from the engine's state of the call, its log entry
 * and what the in-call service keeps about it (how often an outgoing call rang).
 */
package com.evrevia.olelo.incall

import com.evrevia.olelo.callhistory.domain.CallHistoryItem
import com.evrevia.olelo.incall.model.AppCallState
import org.linphone.core.Call

/**
 * A call that ended before it connected ends with the reason of the SIP status it got (an error
 * without one: the network failed); one that was answered, or got no status, ends UNKNOWN.
 */
fun toAppCallState(
    callLog: CallHistoryItem.CallLogItem,
    transientData: TransientAppCallData,
    state: Call.State,
): AppCallState = when (state) {
    Call.State.IncomingReceived, Call.State.IncomingEarlyMedia -> AppCallState.Incoming
    Call.State.Idle, Call.State.OutgoingInit, Call.State.OutgoingProgress, Call.State.OutgoingRinging, Call.State.OutgoingEarlyMedia ->
        AppCallState.Outgoing(transientData.getInt(TransientAppCallData.DataType.OUTGOING_RING_COUNT))
    Call.State.Pausing, Call.State.Paused, Call.State.PausedByRemote -> AppCallState.Connected(onHold = true)
    Call.State.Connected, Call.State.StreamsRunning, Call.State.Resuming -> AppCallState.Connected(onHold = false)
    Call.State.Error -> AppCallState.Ended(callLog.lastSipCode?.let { CallEndReason.fromCode(it.toInt()) } ?: CallEndReason.IO)
    Call.State.End, Call.State.Released -> AppCallState.Ended(
        if (callLog.connectTime == null && !callLog.isIncoming) {
            callLog.lastSipCode?.let { CallEndReason.fromCode(it.toInt()) } ?: CallEndReason.UNKNOWN
        } else {
            CallEndReason.UNKNOWN
        },
    )
}
