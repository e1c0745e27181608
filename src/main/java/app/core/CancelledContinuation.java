/*
 * Records a continuation that ended by cancellation, carrying a one-shot resumed flag. When no
 * cause is given, a CancellationException naming the continuation is used, so the result always
 * has an exception.
 */
package app.core;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CompletedExceptionally;

public final class CancelledContinuation extends CompletedExceptionally {
    public static final AtomicIntegerFieldUpdater RESUMED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation.class, "_resumed");
    /**
     * Read and written only through RESUMED_UPDATER, which needs a volatile int field; 0 means not
     * yet resumed and 1 means resumed.
     */
    private volatile int _resumed = 0;

    public CancelledContinuation(final Continuation<?> continuation, Throwable cause, final boolean handled) {
        super(cause != null ? cause : new CancellationException("Continuation " + continuation + " was cancelled normally"), handled);
    }

    // Returns true only for the first call.
    public final boolean tryResume() {
        // The atomic 0-to-1 swap means that among concurrent callers exactly one wins.
        return RESUMED_UPDATER.compareAndSet(this, 0, 1);
    }
}
