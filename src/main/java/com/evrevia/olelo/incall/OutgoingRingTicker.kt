/*
 * Keeps one periodic ring ticker per call id. startTicker launches a coroutine flow that fires at
 * once and then every six seconds. Each tick calls the listener with a 1-based tick count worked
 * out from elapsed wall-clock time. The ticker map is the shared state: a ticker ends when
 * stopTicker or clear removes its entry, or when its weakly held listener has been
 * garbage-collected.
 */
package com.evrevia.olelo.incall

import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.Clearable
import o.DispatcherProvider
import app.core.Logger
import common.RingTickerListener
import common.TickerEntry
import java.lang.ref.WeakReference
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile

@Singleton
class OutgoingRingTicker @Inject constructor() : Clearable {
    /**
     * An entry's presence is what keeps a ticker's flow running, because it is checked before
     * every tick; each entry holds the job and the weak listener.
     */
    val activeTickers: ConcurrentHashMap<String, TickerEntry> = ConcurrentHashMap()
    private val exceptionHandler = ExceptionHandler()

    /**
     * Creates a ticker holding a weak reference to [listener], launches it and adds it to
     * [activeTickers].
     *
     * @param callId The call id
     * @param listener The listener to tick upon
     */
    fun startTicker(callId: String, listener: RingTickerListener) {
        // A second start for the same call is ignored, so the first listener and start time stay
        // in effect.
        if (!activeTickers.containsKey(callId)) synchronized(activeTickers) {
            Logger.i("$LOG_TAG creating new outgoing ring ticker for call-id: $callId")
            // The weak reference keeps the ticker from holding the listener alive; once the
            // listener is collected, the next tick stops the ticker.
            val weakListener = WeakReference(listener)
            Logger.d("$LOG_TAG created new outgoing ring ticker for call-id: $callId")
            // The start time is taken here, so tick counts are measured from this call rather than
            // from the first emission.
            val job =
                launchTicker(
                    period = TICK_PERIOD_MILLIS.toDuration(DurationUnit.MILLISECONDS),
                    initialDelay = TICK_DELAY_MILLIS.toDuration(DurationUnit.MILLISECONDS),
                    weakListener = weakListener,
                    startTimestampMillis = Instant.now().toEpochMilli(),
                    callId = callId
                )
            activeTickers.putIfAbsent(callId, TickerEntry(callId, job, weakListener))
        }
    }

    /**
     * Stops and removes an active ticker job from [activeTickers].
     *
     * @param callId The call id to cancel
     */
    fun stopTicker(callId: String) {
        if (activeTickers[callId] != null) {
            Logger.i("$LOG_TAG stopping outgoing ring ticker for call-id: $callId")
        }
        // Cancelling ends the job at its next suspension, and removing the entry also makes
        // takeWhile drop any emission already past its delay.
        activeTickers[callId]?.job?.cancel()
        activeTickers.remove(callId)
    }

    /**
     * Cancels every ticker job and empties the map, so no running flow ticks again for a cleared
     * entry.
     */
    override fun clear() {
        activeTickers.values.forEach { it.job?.cancel() }
        activeTickers.clear()
    }

    /**
     * Launches a new [Job] for a [callId] that ticks until it is cancelled.
     *
     * The job ticks at the given [period], starting after [initialDelay], for as long as
     * [activeTickers] holds an entry for [callId].
     *
     * Each tick passes the number of ticks since [startTimestampMillis] to the listener. If the
     * weakly referenced listener has been cleared, the ticker is stopped instead.
     *
     * Call [stopTicker] to stop the ticker for the given [callId].
     *
     * @return [Job]
     */
    fun launchTicker(
        period: Duration,
        initialDelay: Duration,
        weakListener: WeakReference<RingTickerListener>,
        startTimestampMillis: Long,
        callId: String
    ): Job {
        // This cold flow emits Unit once after initialDelay and then once per period, forever. It
        // ends only through takeWhile or job cancellation. It is launched in a fresh
        // CoroutineScope on the default dispatcher that is tied to no lifecycle.
        return flow {
                Logger.i("$LOG_TAG launching new outgoing ring ticker for call-id: $callId")
                delay(initialDelay)
                emit(Unit)
                do {
                    delay(period)
                    emit(Unit)
                } while (true)
            }
            .takeWhile { synchronized(activeTickers) { activeTickers[callId] != null } }
            .onEach {
                weakListener.get()?.let { listener ->
                    val deltaMillis = Instant.now().toEpochMilli() - startTimestampMillis
                    // Integer division floors elapsed time into whole periods, so a late tick
                    // still reports the right count. For example, 13000 ms elapsed gives 13000 /
                    // 6000 = 2, which is reported as tick 3. The immediate first tick at 0 ms
                    // reports 1.
                    val passedTicks = deltaMillis / TICK_PERIOD_MILLIS
                    listener.onOutgoingRingTick(callId, passedTicks.toInt() + 1)
                }
                    ?: run {
                        Logger.w(
                            "$LOG_TAG missing outgoing ring ticker listener for call-id: $callId. cancelling"
                        )
                        // stopTicker cancels this very job from inside its own collector, so no
                        // further ticks run.
                        stopTicker(callId)
                    }
            }
            .launchIn(CoroutineScope(DispatcherProvider.default() + exceptionHandler))
    }

    /**
     * This handler is attached to every ticker scope. An uncaught exception in a ticker's flow is
     * recorded to Crashlytics and logged instead of reaching the default handler, and that
     * ticker's job ends.
     */
    private class ExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(exception, "Something went wrong while ticking for outgoing ringing")
        }
    }

    companion object {
        private const val LOG_TAG = "[inCall]"
        /**
         * Six-second tick period, also used as the divisor for the tick count.
         */
        private const val TICK_PERIOD_MILLIS = 6000L
        /**
         * Zero initial delay, so the first tick fires as soon as the job starts.
         */
        private const val TICK_DELAY_MILLIS = 0
    }
}
