/*
 * Declares a Stats contract that exposes a sort key; the comparator delegates to compareValues, so
 * compared keys must be comparable with each other.
 */
package com.evrevia.olelo.telecom

class CallAudioStatsTracker {
    interface Stats {
        fun sortKey(): Comparable<*>
    }

    // Orders stats ascending by their sort key
    class StatsComparator<T> : Comparator<T> where T : Stats {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(o1.sortKey(), o2.sortKey())
        }
    }
}
