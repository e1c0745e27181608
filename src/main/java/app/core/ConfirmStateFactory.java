/*
 * Function object that builds a DrawerState from a saved DrawerValue, reusing the
 * confirmStateChange callback captured at construction. DrawerState.Companion.saver uses it as the
 * restore half of its Saver.
 */
package app.core;

public final class ConfirmStateFactory extends LambdaBase<DrawerState> implements Callback1<DrawerValue, DrawerState> {
    public final Callback1<DrawerValue, Boolean> $confirmStateChange;

    public ConfirmStateFactory(Callback1<? super DrawerValue, Boolean> function1) {
        super(1);
        this.$confirmStateChange = (Callback1<DrawerValue, Boolean>) function1;
    }

    @Override
    public final DrawerState invoke(DrawerValue it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return new DrawerState(it, this.$confirmStateChange);
    }
}
