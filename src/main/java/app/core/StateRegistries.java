/*
 * Holds the composition local for the current StateRegistry, which defaults to null through
 * NullStateFactory, and builds SavedMapState registries from restored values and a canBeSaved
 * check.
 */
package app.core;

import java.util.List;
import java.util.Map;

public final class StateRegistries {
    public static final LocalValue<StateRegistry> localRegistry = CompositionLocals.staticLocalOf(NullStateFactory.INSTANCE);

    /**
     * restore is not checked and may be null; canBeSaved must not be null.
     */
    public static final StateRegistry createRegistry(Map<String, ? extends List<? extends Object>> restore, Callback1<Object, Boolean> canBeSaved) {
        Intrinsics.checkNotNullParameter(canBeSaved, "canBeSaved");
        return new SavedMapState(restore, canBeSaved);
    }

    public static final LocalValue<StateRegistry> getLocalRegistry() {
        return localRegistry;
    }



}
