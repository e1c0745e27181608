/*
 * Base for coroutines allowed to run only in EmptyCoroutineContext. The constructor throws
 * IllegalArgumentException for a completion with any other context, while a null completion is
 * accepted, and getContext always returns the empty context.
 */
package app.core;

public abstract class RestrictedCoroutine extends ContinuationBase {
    public RestrictedCoroutine(final Continuation<Object> completion) {
        super(completion);
        if (completion != null) {
            CoroutineContext context = completion.getContext();
            // Identity comparison with the singleton, so any other context fails, even an
            // equivalent one.
            boolean empty = context == EmptyCoroutineContext.INSTANCE;
            if (!empty) throw new IllegalArgumentException(String.valueOf("Coroutines with restricted suspension must have EmptyCoroutineContext"));
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
