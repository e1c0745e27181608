package app.core;

/**
 * Context element that runs a suspending block.
 */
public interface ScopedRunner extends ExecutionContext.Element
{
    /**
     * Every ScopedRunner is looked up under this single key instance.
     */
    public static final app.core.ScopedRunner.Key    KEY   = Key.INSTANCE;

    /**
     * Runs the given suspending {@code block}.
     */
    <R> Object runScoped(Callback1<? super SuspendContinuation<? super R>, ? extends Object> block, SuspendContinuation<? super R> cont);

    public final class Key implements ExecutionContext.Key<ScopedRunner>
    {
        public static final Key INSTANCE = new Key();
    }
}
