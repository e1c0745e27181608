package app.core

import kotlin.coroutines.CoroutineContext

internal class UndispatchedCollector<T>(
    downstream: ValueEmitter<T>,
    @JvmField val context: CoroutineContext
) : ValueEmitter<T> {
    // Thread context elements of the target context, computed once up front
    @JvmField
    val threadContext: Any = threadContextElements(this.context)
    // Forwards each value to the downstream collector
    @JvmField
    val emitRef: suspend (T) -> Unit =
        { value -> downstream.emit(value) }

    override suspend fun emit(value: T) {
        // Runs each emit in the stored context without a dispatch, reusing the thread context and
        // forwarding lambda built once at construction.
        withContextUndispatched(context, value, threadContext, emitRef)
    }
}
