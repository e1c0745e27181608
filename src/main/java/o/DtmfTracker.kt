/*
 * Remembers the DTMF digits sent on each call, in order, for the call's analytics.
 */
package o

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DtmfTracker @Inject constructor() {
    private val sequences = ConcurrentHashMap<String, MutableList<Char>>()

    fun track(callId: String, digit: Char) {
        sequences.getOrPut(callId) { mutableListOf() }.let { synchronized(it) { it.add(digit) } }
    }

    fun getSequence(callId: String): List<Char> =
        sequences[callId]?.let { synchronized(it) { it.toList() } } ?: emptyList()

    fun clear(callId: String) {
        sequences.remove(callId)
    }
}
