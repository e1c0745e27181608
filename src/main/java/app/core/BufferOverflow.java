package app.core;

/**
 * Ways of handling a buffer that is full.
 */
public enum BufferOverflow
{
    SUSPEND, DROP_OLDEST, DROP_LATEST;

    /**
     * Returns a new array in declaration order on each call.
     */
    public static final BufferOverflow[] getAll()
    {
        return new BufferOverflow[]
        {
                SUSPEND, DROP_OLDEST, DROP_LATEST
        };
    }
}
