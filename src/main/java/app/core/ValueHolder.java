/*
 * Mutable box holding one untyped value, which is read and replaced through getValue and setValue.
 */
package app.core;

public final class ValueHolder {

    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }
}
