/*
 * Pairs each access mode with fixed readable and writable flags: ENABLED allows both, DISABLED
 * allows neither, and READ_ONLY and WRITE_ONLY allow one each.
 */
package app.core;

public enum AccessMode
{
    ENABLED(true, true), READ_ONLY(true, false), WRITE_ONLY(false, true), DISABLED(false, false);

    public final boolean readable;
    public final boolean writable;

    AccessMode(boolean readable, boolean writable)
    {
        this.readable = readable;
        this.writable = writable;
    }

    /**
     * Returns a new array on every call, so a caller may change it without affecting later calls.
     */
    public static final AccessMode[] getAll()
    {
        return new AccessMode[]
        {
                ENABLED, READ_ONLY, WRITE_ONLY, DISABLED
        };
    }

    public final boolean isReadable()
    {
        return readable;
    }

    public final boolean isWritable()
    {
        return writable;
    }
}
