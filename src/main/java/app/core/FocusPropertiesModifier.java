/*
 * Turns a one-argument callback into focus-property node creation: each invoke wraps its argument
 * in a new FocusPropertiesNode, adds it to the held modifier and returns the unit value.
 */
package app.core;

public final class FocusPropertiesModifier implements Callback1 {
    public final LayoutModifier modifier;

    public FocusPropertiesModifier(LayoutModifier modifier) {
        Intrinsics.checkNotNullParameter(modifier, "modifier");
        this.modifier = modifier;
    }

    public void applyFocusProperties(FocusProperties scope) {
        Intrinsics.checkNotNullParameter(scope, "focusProperties");
        this.modifier.addNode(new FocusPropertiesNode(scope));
    }

    @Override
    public Object invoke(Object p1) {
        // The cast throws ClassCastException for any argument that is not a FocusProperties.
        applyFocusProperties((FocusProperties)p1);
        return UnitValue.INSTANCE;
    }
}
