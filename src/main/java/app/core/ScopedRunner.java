package app.core;

/**
 * Context element that runs a suspending block.
 */
public interface ScopedRunner extends kotlin.coroutines.CoroutineContext.Element
{
    /**
     * Every ScopedRunner is looked up under this single key instance.
     */
    public static final app.core.ScopedRunner.Key    KEY   = Key.INSTANCE;

    /**
     * Runs the given suspending {@code block}.
     */
    <R> Object runScoped(kotlin.jvm.functions.Function1<? super kotlin.coroutines.Continuation<? super R>, ? extends Object> block, kotlin.coroutines.Continuation<? super R> cont);

    public final class Key implements kotlin.coroutines.CoroutineContext.Key<ScopedRunner>
    {
        public static final Key INSTANCE = new Key();
    }
}
