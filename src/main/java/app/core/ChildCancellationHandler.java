package app.core;

import kotlinx.coroutines.flow.internal.ChildCancelledException;

/**
 * Coroutine that absorbs a child's ChildCancelledException, while any other child failure cancels
 * this coroutine with that cause.
 */
public final class ChildCancellationHandler<T> extends ScopedCoroutine<T> {

    public ChildCancellationHandler(ExecutionContext coroutineContext, ContinuationCallback<? super T> continuation) {
        super(coroutineContext, continuation);
    }

    @Override
    public boolean onChildCancelled(Throwable exception) {
        // A child's own cancellation counts as handled and does not cancel this coroutine.
        if (exception instanceof ChildCancelledException) {
            return true;
        }
        // The result of cancelWithCause is returned as this method's answer for every other cause.
        return cancelWithCause(exception);
    }
}
