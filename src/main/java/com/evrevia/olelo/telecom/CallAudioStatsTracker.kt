/*
 * Declares a Stats contract that exposes a sort key; the comparator delegates to compareValues, so
 * compared keys must be comparable with each other. A tracker samples its call's audio statistics
 * (jitter buffer and loss rate) each time it is asked, and answers with the percentile asked of
 * all samples so far.
 */
package com.evrevia.olelo.telecom

import org.linphone.core.Call

class CallAudioStatsTracker(private val call: Call) {
    interface Stats {
        fun sortKey(): Comparable<*>
    }

    // Orders stats ascending by their sort key
    class StatsComparator<T> : Comparator<T> where T : Stats {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(o1.sortKey(), o2.sortKey())
        }
    }

    enum class Stat(val percentile: Int) {
        PERCENTILE_50(50),
        PERCENTILE_90(90),
        PERCENTILE_95(95),
    }

    private class Sample(val value: Double) : Stats {
        override fun sortKey(): Comparable<*> = value
    }

    private val jitterSamples = mutableListOf<Sample>()
    private val lossSamples = mutableListOf<Sample>()

    init {
        sample()
    }

    /** Milliseconds of audio waiting in the jitter buffer. */
    fun jitter(stat: Stat): Double? = sample().let { percentile(jitterSamples, stat) }

    /** Share of the received audio that was lost. */
    fun packetLoss(stat: Stat): Double? = sample().let { percentile(lossSamples, stat) }

    @Synchronized
    private fun sample() {
        val stats = call.audioStats ?: return
        jitterSamples += Sample(stats.jitterBufferSizeMs.toDouble())
        lossSamples += Sample(stats.receiverLossRate.toDouble())
    }

    @Synchronized
    private fun percentile(samples: List<Sample>, stat: Stat): Double? {
        if (samples.isEmpty()) return null
        val sorted = samples.sortedWith(StatsComparator())
        return sorted[(sorted.size * stat.percentile / 100).coerceAtMost(sorted.size - 1)].value
    }
}
