/*
 * Shared ConfigBase instance with every optional part null and its map and both collections empty.
 */
package app.core;

import java.util.Collection;

public final class EmptyConfig extends ConfigBase {
    public static final EmptyConfig INSTANCE = new EmptyConfig();

    public EmptyConfig() {
        super(null, null, null, null, MapUtils.emptyMap(), (Collection) ArrayUtils2.emptyList(), (Collection) ArrayUtils2.emptyList(), null);
    }
}
