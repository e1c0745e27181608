/*
 * Pairs a SlotScope and a fixed index with a replaceable SlotValue. Scope and index are final,
 * while the value can be swapped through setValue.
 */
package app.core;

public final class ScopedSlot {
    public final int index;
    public final SlotScope scope;
    /**
     * Not null-checked in the constructor, unlike scope, so it may start as null.
     */
    public SlotValue<Object> value;

    public ScopedSlot(SlotScope scope, int index, SlotValue<Object> value) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.scope = scope;
        this.index = index;
        this.value = value;
    }

    public final SlotValue<Object> getValue() {
        return this.value;
    }

    public final int getIndex() {
        return this.index;
    }

    public final SlotScope getScope() {
        return this.scope;
    }

    /**
     * Asks the scope whether it contains the current value, so the result can change after
     * setValue.
     */
    public final boolean isSet() {
        return this.scope.contains(this.value);
    }

    public final void setValue(SlotValue<Object> slotValue) {
        this.value = slotValue;
    }
}
