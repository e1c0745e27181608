/*
 * Hears the rings of an outgoing call from OutgoingRingTicker: ringIteration counts them from 1.
 */
package common

interface RingTickerListener {
    fun onOutgoingRingTick(callId: String, ringIteration: Int)
}
