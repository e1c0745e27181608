/*
 * One running ring ticker of OutgoingRingTicker: the call it ticks for, its job and its weakly
 * held listener.
 */
package common

import java.lang.ref.WeakReference
import kotlinx.coroutines.Job

data class TickerEntry(
    val callId: String,
    val job: Job,
    val listener: WeakReference<RingTickerListener>,
)
