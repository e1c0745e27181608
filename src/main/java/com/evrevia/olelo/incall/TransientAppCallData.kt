/*
 * What the in-call service keeps about a call beyond the engine's state while the call lasts:
 * values by kind, such as how many times an outgoing call has rung.
 */
package com.evrevia.olelo.incall

import java.util.concurrent.ConcurrentHashMap

class TransientAppCallData {
    enum class DataType {
        OUTGOING_RING_COUNT,
    }

    private val values = ConcurrentHashMap<DataType, Any>()

    fun put(type: DataType, value: Any) {
        values[type] = value
    }

    fun getInt(type: DataType): Int? = values[type] as? Int
}
