package com.evrevia.olelo.callerid;

import app.core.bd1;
import app.core.js2;
import app.core.ld1;
import app.core.yd1;
import app.core.zt1;

/**
 * Observer that forwards each observed value to a function.
 * */
public final class FunctionObserver implements js2, yd1 {
    public final bd1 callback;

    /**
     * The callback's return value is ignored; only its side effect matters.
     */
    public FunctionObserver(bd1 callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final ld1<?> b() {
        return this.callback;
    }

    @Override
    public final void d(Object obj) {
        this.callback.invoke(obj);
    }

    /**
     * Two wrappers of the same callback compare equal and so count as one observer.
     */
    @Override
    public final boolean equals(Object other) {
        boolean result;
        if (other instanceof js2 && other instanceof yd1) {
            result = zt1.b(this.b(),  ((yd1)other).b());
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Built from b(), like equals, so equal observers hash alike.
     */
    @Override
    public final int hashCode() {
        return this.b().hashCode();
    }
}
