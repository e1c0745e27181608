/*
 * Static helpers for coroutine jobs: they find the job in a CoroutineContext and cancel it or its
 * children, check that it is active, join it, and create completable jobs. The context lookups
 * treat a missing job as a no-op or as inactive. requireJob is the exception and throws. The
 * $default methods take a bit mask in which a set bit marks an omitted optional argument, which is
 * then replaced by null.
 */
package app.core;

import java.util.concurrent.CancellationException;

public final class CoroutineUtilsKt {
    /**
     * Wraps the handle in InvokeOnCompletion and returns whatever job.D0 gives back for it.
     */
    public static final DisposableHandle attachHandle(Job job, DisposableHandle disposableHandle) {
        return job.D0(new InvokeOnCompletion(disposableHandle));
    }

    public static final void cancelChildren(CoroutineContext coroutineContext) {
        Job job = coroutineContext.get(Job.i1);

        // A context with no job makes this a no-op.
        if (job != null) {
            CoroutineUtils.k(job);
        }
    }

    public static final void cancelJob(CoroutineContext coroutineContext, CancellationException cancellationException) {
        Job job = coroutineContext.get(Job.i1);

        // With no job in the context, nothing is cancelled and no exception is raised.
        if (job != null) {
            job.a(cancellationException);
        }
    }

    public static final void cancelWithMessage(Job job, String message, Throwable cause) {
        job.a(CancellationUtils.a(message, cause));
    }

    public static final void ensureActive(Job job) {
        if (!job.isActive()) {
            // Throws the Throwable returned by job.o() once the job is no longer active. An active
            // job passes through with no effect.
            throw job.o();
        }
    }

    public static final Object joinJob(Job job, Continuation<? super UnitValue> continuation) {
        Job.a.a(job, null, 1, null);
        Object joinResult = job.G(continuation);

        // If job.G returns the same object as CoroutineIntrinsics.d(), that object goes back to
        // the caller unchanged. Any other result is replaced by UnitValue.INSTANCE.
        if (joinResult == CoroutineIntrinsics.d()) {
            return joinResult;
        }

        return UnitValue.INSTANCE;
    }

    public static final Job requireJob(CoroutineContext coroutineContext) {
        Job job = coroutineContext.get(Job.i1);

        if (job != null) {
            return job;
        }

        // Unlike the other lookups, a missing job is an error here. The message includes the
        // context's string form for diagnosis.
        throw new IllegalStateException("Current context doesn't contain Job in it: " + coroutineContext);
    }

    public static final CompletableJob createCompletableJob(Job parent) {
        return new JobImpl(parent);
    }

    // Default-argument bridge: bit 0 of the mask means no parent was passed.
    public static CompletableJob createCompletableJob$default(Job parent, int mask, Object marker) {
        return CoroutineUtils.a((mask & 1) != 0 ? null : parent);
    }

    // Default-argument bridge: bit 0 of the mask means no cancellation cause was passed.
    public static void cancelJob$default(CoroutineContext coroutineContext, CancellationException cancellationException, int mask, Object marker) {
        CoroutineUtils.c(coroutineContext, (mask & 1) != 0 ? null : cancellationException);
    }

    // Default-argument bridge: bit 1 of the mask means no cause was passed.
    public static void cancelWithMessage$default(Job job, String message, Throwable cause, int mask, Object marker) {
        // Only bit 1 is tested. Mask 2 or 3 drops the cause, mask 1 keeps it, and the message is
        // always passed through.
        CoroutineUtils.d(job, message, (mask & 2) != 0 ? null : cause);
    }

    public static final boolean isJobActive(CoroutineContext coroutineContext) {
        Job job = coroutineContext.get(Job.i1);

        if (job != null) {
            return job.isActive();
        } else {
            // A context without a job counts as inactive.
            return false;
        }
    }
}
