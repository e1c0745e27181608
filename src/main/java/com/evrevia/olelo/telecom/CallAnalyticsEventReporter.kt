/*
 * Keeps, in memory, at most one analytics event of each concrete class per call id. All three
 * operations run on the same single-thread IO dispatcher. Because of that, the lookup and add in
 * report never interleave with another report, get or clear. clear drops a call's whole list at
 * once.
 */
package com.evrevia.olelo.telecom

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.Logger

object CallAnalyticsEventReporter {
    /**
     * A parallelism of one makes every withContext block below run one at a time.
     */
    private val scope = Dispatchers.IO.limitedParallelism(1)

    // call-id to list of events
    private val events = ConcurrentHashMap<String, CopyOnWriteArrayList<CallAnalyticsEvent>>()

    /**
     * Call this to clear all events of this call-id. The events can no longer be retrieved
     * using [findEvent] after this function returns
     */
    suspend fun clear(callId: String) {
        withContext(scope) {
            events.remove(callId)
        }
    }

    suspend fun findEvent(callId: String, kClass: KClass<out CallAnalyticsEvent>): CallAnalyticsEvent? {
        return withContext(scope) {
            events[callId]
                ?.find { it::class.qualifiedName == kClass.qualifiedName }
        }
    }

    suspend fun report(event: CallAnalyticsEvent) {
        withContext(scope) {
            Logger.i("[CallAnalytics] reporting $event")
            val array = events.getOrPut(event.callId) { CopyOnWriteArrayList<CallAnalyticsEvent>() }
            val klassName = event::class.qualifiedName
            // The first event of a class wins; a later event with the same class name is logged
            // and dropped, not swapped in.
            val lookup = array.find {
                it.callId == event.callId && it::class.qualifiedName == klassName
            }
            if (lookup == null) {
                array.add(event)
            } else {
                Logger.i("[CallAnalytics] not reporting [$klassName] as already present")
            }
        }
    }
}
