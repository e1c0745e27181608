/*
 * Singleton emitter that discards each value and returns UnitValue immediately, without
 * suspending.
 */
package app.core;

import kotlin.coroutines.Continuation;

public final class NoOpCollector implements ValueEmitter<Object> {

    public static final NoOpCollector INSTANCE = new NoOpCollector();

    @Override
    public Object emit(Object value, Continuation<? super UnitValue> continuation) {
        return UnitValue.INSTANCE;
    }
}
