/*
 * Returns a flow's first value, or its first value that matches a predicate. It collects with an
 * emitter that records the value in a reference and throws AbortFlowException to stop the
 * upstream. A sentinel marks that nothing has been collected, so an empty or never-matching flow
 * ends in NoSuchElementException.
 */
package app.core

import kotlinx.coroutines.flow.internal.AbortFlowException
import java.util.NoSuchElementException

suspend fun <T> Flow<T>.first(): T {
    // Holds the sentinel until a value has been collected.
    val result = ObjectRef<Any?>().apply { value = NoValueSentinel.symbol }
    val collector = object : ValueEmitter<T> {
        override suspend fun emit(value: T) {
            result.value = value
            throw AbortFlowException(this)
        }
    }

    try {
        this.collect(collector)
    } catch (e: AbortFlowException) {
        // Passes the exception together with this collector to checkOwnership; an abort raised by
        // this collector is the expected way to stop after the first value.
        AbortFlowHandler.checkOwnership(e, collector)
    }

    @Suppress("UNCHECKED_CAST")
    return if (result.value === NoValueSentinel.symbol) {
        throw NoSuchElementException("Expected at least one element")
    } else {
        result.value as T
    }
}

suspend fun <T> Flow<T>.first(predicate: SuspendPredicate<T>): T {
    val result = ObjectRef<Any?>().apply { value = NoValueSentinel.symbol }
    val collector = FirstWhereCollector(predicate, result)

    try {
        this.collect(collector)
    } catch (e: AbortFlowException) {
        AbortFlowHandler.checkOwnership(e, collector)
    }

    @Suppress("UNCHECKED_CAST")
    return if (result.value === NoValueSentinel.symbol) {
        throw NoSuchElementException("Expected at least one element matching the predicate $predicate")
    } else {
        result.value as T
    }
}
