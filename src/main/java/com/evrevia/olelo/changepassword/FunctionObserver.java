package com.evrevia.olelo.changepassword;

import app.core.Callback1;
import app.core.CallableRef;
import app.core.FunctionAdapter;
import app.core.Intrinsics;
import app.core.ValueObserver;

/**
 * Adapts a one-argument callback to a value observer. Equality and hash follow the wrapped
 * callback, so two wrappers around the same callback count as one observer.
 */
public final class FunctionObserver implements ValueObserver, FunctionAdapter {
    public final Callback1 function;

    public FunctionObserver(Callback1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final CallableRef<?> getFunctionDelegate() {
        return function;
    }

    @Override
    public final void onChanged(Object newValue) {
        function.invoke(newValue);
    }

    @Override
    public final boolean equals(Object other) {
        // A match must be both an observer and an adapter. Anything else is never equal, even if
        // it wraps the same callback.
        if (!(other instanceof ValueObserver) || !(other instanceof FunctionAdapter)) {
            return false;
        }
        return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) ((Object) other)).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}
