/*
 * Records per-call caption timing statistics, split by audio channel. touch and update create a
 * call's Analytics entry on first use; update then logs arrival times, latency deltas and
 * partial/final counts. markUiRendered adds render times, but only for calls that already have an
 * entry. Every mutation is launched on a single-parallelism dispatcher, so the plain lists and
 * maps inside ChannelData are never written concurrently. getAnalytics and clear run on the
 * caller's thread and bypass that dispatcher.
 */
package com.evrevia.olelo.telecom

import com.evrevia.olelo.captions.domain.CaptionType
import java.time.Instant
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import o.CaptionMessage
import common.Clearable
import o.DispatcherProvider
import app.core.Logger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Collects per-call caption latency analytics.
 *
 * Updates are launched on a limitedParallelism(1) coroutine scope.
 */
@Singleton
class CallCaptionsTracker @Inject constructor() : Clearable {

    /**
     * Parallelism 1 means at most one launched block runs at a time, which is what lets
     * ChannelData use non-concurrent collections.
     */
    private val scope = CoroutineScope(DispatcherProvider.dispatcher().limitedParallelism(1))
    private val exceptionHandler = CaptionErrorHandler()

    // Analytics per call, keyed by call id.
    private val sessions: MutableMap<String, Analytics> = ConcurrentHashMap()

    /**
     * Returns the live instance that the scope keeps mutating, not a snapshot.
     */
    fun getAnalytics(callId: String): Analytics? = sessions[callId]

    fun markUiRendered(callId: String, channel: Int, turnId: Int, tSeq: Int) {
        scope.launch(exceptionHandler) {
            // Render marks for a call with no entry are dropped, so touch or update must have been
            // processed first.
            val analytics = sessions[callId] ?: return@launch
            val data = if (channel == 0) analytics.channel0 else analytics.channel1
            // Key is tSeq then turnId, e.g. seq 7, turn 3 gives "7_3", matching the arrival key.
            val key = "${tSeq}_${turnId}"
            // Only the first render of a key is kept; later renders of the same caption are
            // ignored.
            if (!data.messageRenderTimes.containsKey(key)) {
                val now = Instant.now().toEpochMilli()
                data.messageRenderTimes[key] = now
                Logger.v("[caption-tracker] markUiRendered: Stored render time for $key at $now (channel=$channel)")
            }
        }
    }

    override fun clear() {
        Logger.i("[caption-tracker] Clearing all captions data")
        // Runs immediately rather than on the scope, so blocks still queued can recreate entries
        // through getOrPut afterwards.
        sessions.clear()
    }

    fun touch(callId: String) {
        scope.launch(exceptionHandler) {
            val analytics = sessions.getOrPut(callId) { Analytics() }
            // Only the first touch stamps the open time; repeated touches leave it unchanged.
            if (analytics.connectionOpenEpochMillis == null) {
                analytics.connectionOpenEpochMillis = Instant.now().toEpochMilli()
            }
        }
    }

    fun update(message: CaptionMessage) {
        scope.launch(exceptionHandler) {
            val analytics = sessions.getOrPut(message.callId) { Analytics() }
            val data = if (message.channel.isChannel0) analytics.channel0 else analytics.channel1

            // These hold the largest values seen so far on this channel.
            data.maxTSeq = maxOf(data.maxTSeq ?: message.tSeq, message.tSeq)
            data.maxTurnId = maxOf(data.maxTurnId ?: message.turnId, message.turnId)

            // Key is tSeq then turnId, e.g. seq 7, turn 3 gives "7_3"; a repeated pair skips the
            // delta bookkeeping below.
            val key = "${message.tSeq}_${message.turnId}"
            if (!data.messageArrivalTimes.containsKey(key)) {
                val now = Instant.now().toEpochMilli()
                data.messageArrivalTimes[key] = now
                Logger.v(
                    "[caption-tracker] update: Tracked arrival for $key at $now (channel=" +
                        "${if (message.channel.isChannel0) 0 else 1})"
                )

                val messageTimestamp = message.timestamp.toEpochMilli()
                // Local receive time minus the message's own timestamp, in ms: sent at 1000 and
                // received at 1250 gives 250. It can be negative if the two clocks disagree.
                data.arrivalDeltas.add(now - messageTimestamp)

                val last = data.lastReceivedTimestampMillis
                if (last != null) {
                    // Gap between consecutive first arrivals on this channel; the channel's first
                    // message has no predecessor and adds nothing.
                    data.interCaptionDeltas.add(now - last)
                }
                data.lastReceivedTimestampMillis = now
            }

            // Counts and first timestamps update for every message, duplicates included; the first
            // timestamps are truncated to whole seconds.
            if (message.type == CaptionType.HYPOTHESIS) {
                if (data.firstPartialTimestampSeconds == null)
                    data.firstPartialTimestampSeconds = message.timestamp.epochSecond
                data.totalPartialCount = (data.totalPartialCount ?: 0) + 1
            } else if (message.type == CaptionType.FINAL_RECEIVED) {
                if (data.firstFinalTimestampSeconds == null)
                    data.firstFinalTimestampSeconds = message.timestamp.epochSecond
                data.totalFinalCount = (data.totalFinalCount ?: 0) + 1
            }

        }
    }

    class Analytics {
        var connectionOpenEpochMillis: Long? = null
        val channel0: ChannelData = ChannelData()
        val channel1: ChannelData = ChannelData()

        override fun toString(): String =
            "Analytics(connectionOpenEpochMillis=$connectionOpenEpochMillis, channel0=$channel0, channel1=$channel1)"

        /** The other party's captions (channel 0) and the user's own (channel 1). */
        val primary: ChannelData get() = channel0
        val secondary: ChannelData get() = channel1

        data class ChannelData(
            var maxTSeq: Int? = null,
            var maxTurnId: Int? = null,
            var firstPartialTimestampSeconds: Long? = null,
            var firstFinalTimestampSeconds: Long? = null,
            var totalPartialCount: Int? = null,
            var totalFinalCount: Int? = null,
            val arrivalDeltas: MutableList<Long> = mutableListOf(),
            var lastReceivedTimestampMillis: Long? = null,
            val interCaptionDeltas: MutableList<Long> = mutableListOf(),
            val messageArrivalTimes: MutableMap<String, Long> = mutableMapOf(),
            val messageRenderTimes: MutableMap<String, Long> = mutableMapOf()
        ) {
            /**
             * Whole seconds after the reference, or null until a final caption has been seen.
             */
            fun firstFinalRelativeSeconds(referenceTimestampSeconds: Long): Long? =
                firstFinalTimestampSeconds?.minus(referenceTimestampSeconds)

            fun firstPartialRelativeSeconds(referenceTimestampSeconds: Long): Long? =
                firstPartialTimestampSeconds?.minus(referenceTimestampSeconds)

            fun firstCaptionDelay(referenceTimestampSeconds: Long): Long? = firstPartialRelativeSeconds(referenceTimestampSeconds)

            fun firstTextDelay(referenceTimestampSeconds: Long): Long? = firstFinalRelativeSeconds(referenceTimestampSeconds)

            fun latencyPercentile(percentile: Int): Double? = arrivalPercentile(percentile)

            fun gapPercentile(percentile: Int): Double? = interCaptionPercentile(percentile)

            /** When each caption version arrived and when it was shown, in epoch milliseconds. */
            val startTimes: Map<String, Long> get() = messageArrivalTimes
            val endTimes: Map<String, Long> get() = messageRenderTimes

            /**
             * Arrival delta at the given percentile (50, 90, 95 or 99), in seconds rounded to
             * three decimals; null for other percentiles or when no deltas were recorded.
             */
            fun arrivalPercentile(percentile: Int): Double? {
                if (arrivalDeltas.isEmpty()) return null
                val sorted = arrivalDeltas.sorted()
                // Integer index into the ascending list. For 10 deltas, 90 gives index 9 (the
                // largest) and 50 gives index 5. coerceIn keeps 99 on a single delta at index 0.
                val index = when (percentile) {
                    50 -> sorted.size / 2
                    90 -> (sorted.size * 9) / 10
                    95 -> (sorted.size * 19) / 20
                    99 -> (sorted.size * 99) / 100
                    else -> return null
                }.coerceIn(0, sorted.size - 1)
                return sorted.getOrNull(index)?.let { it / 1000.0 }?.let { "%.3f".format(Locale.ROOT, it).toDouble() }
            }

            /**
             * Inter-caption delta at the given percentile (50, 90, 95 or 99), in seconds rounded to
             * three decimals; null for other percentiles or when no deltas were recorded.
             */
            fun interCaptionPercentile(percentile: Int): Double? {
                if (interCaptionDeltas.isEmpty()) return null
                val sorted = interCaptionDeltas.sorted()
                // Same index rule as arrivalPercentile, applied to the inter-caption gaps.
                val index = when (percentile) {
                    50 -> sorted.size / 2
                    90 -> (sorted.size * 9) / 10
                    95 -> (sorted.size * 19) / 20
                    99 -> (sorted.size * 99) / 100
                    else -> return null
                }.coerceIn(0, sorted.size - 1)
                return sorted.getOrNull(index)?.let { it / 1000.0 }?.let { "%.3f".format(Locale.ROOT, it).toDouble() }
            }
        }
    }
}
