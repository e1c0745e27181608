package o

import common.callId
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import org.linphone.core.Call

/**
 * Remembers, per call id, the states each call went through (in order) and when it was answered,
 * so they can still be read after the call has ended.
 */
@Singleton
class CallStatesCache @Inject constructor() {
    private val states = ConcurrentHashMap<String, MutableList<Call.State>>()
    private val startTimestamps = ConcurrentHashMap<String, Long>()

    /**
     * A null state or a call without an id is not recorded. The first Connected state fixes the
     * start time.
     */
    fun set(call: Call, state: Call.State?) {
        val id = call.callId
        if (state == null || id.isEmpty()) return
        states.getOrPut(id) { mutableListOf() }.let { synchronized(it) { it.add(state) } }
        if (state == Call.State.Connected) {
            startTimestamps.putIfAbsent(id, System.currentTimeMillis() / 1000)
        }
    }

    fun getStates(callId: String): List<Call.State> =
        states[callId]?.let { synchronized(it) { it.toList() } } ?: emptyList()

    /**
     * Epoch seconds at which the call was answered, null when it was not.
     */
    fun getStartTimestamp(callId: String): Long? = startTimestamps[callId]
}
