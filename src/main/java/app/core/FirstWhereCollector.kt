/*
 * Collects flow values until one meets the predicate, stores that value in the shared reference,
 * then stops collection by throwing AbortFlowException tagged with itself.
 */
package app.core

import kotlinx.coroutines.flow.internal.AbortFlowException

internal class FirstWhereCollector<T>(
    private val predicate: SuspendPredicate<T>,
    private val result: ObjectRef<Any?>
) : ValueEmitter<T> {
    override suspend fun emit(value: T) {
        if (predicate(value)) {
            result.value = value
            throw AbortFlowException(this)
        }
    }
}
