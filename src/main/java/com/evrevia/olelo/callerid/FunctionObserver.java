/*
 * Adapts a one-argument function into a lifecycle Observer that calls it with each changed value.
 * Equality and hash come from the wrapped function, so two observers built around the same
 * function count as one observer.
 */
package com.evrevia.olelo.callerid;

import kotlin.jvm.functions.Function1;
import androidx.lifecycle.Observer;
import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Observer that forwards each observed value to a function.
 * */
public final class FunctionObserver implements Observer, FunctionAdapter {
    public final Function1 callback;

    public FunctionObserver(Function1 callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return this.callback;
    }

    @Override
    public final void onChanged(Object obj) {
        this.callback.invoke(obj);
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        // Any observer that is also a function adapter counts as equal when its delegate equals
        // this callback, even if it is a different class.
        if (other instanceof Observer && other instanceof FunctionAdapter) {
            result = Intrinsics.areEqual(this.getFunctionDelegate(),  ((FunctionAdapter)other).getFunctionDelegate());
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Built from getFunctionDelegate(), like equals, so equal observers hash alike.
     */
    @Override
    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}
