/*
 * Holds a drawer's open/closed state by wrapping an AnchoredDragState keyed by DrawerValue, and
 * exposes its current value, offset and animations. The Companion's saver pairs SaverValueGetter,
 * which saves the current value, with ConfirmStateFactory, which restores a new DrawerState from
 * that value. Movement goes through animateTo. close is animateTo(Closed) with the same default
 * spec from DrawerKt that the constructor uses.
 */
package app.core;

public final class DrawerState {
    public final AnchoredDragState<DrawerValue> anchoredState;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        /**
         * Only the DrawerValue is saved, not the offset. On restore, a fresh DrawerState starts at
         * that value with this same callback.
         */
        public final Saver<DrawerState, DrawerValue> saver(final Callback1<? super DrawerValue, Boolean> confirmStateChange) {
            Intrinsics.checkNotNullParameter(confirmStateChange, "confirmStateChange");
            return SaverFactory.Saver(SaverValueGetter.INSTANCE, new ConfirmStateFactory(confirmStateChange));
        }
    }

    public DrawerState(DrawerValue initialValue, Callback1<? super DrawerValue, Boolean> confirmStateChange) {
        Intrinsics.checkNotNullParameter(initialValue, "initialValue");
        Intrinsics.checkNotNullParameter(confirmStateChange, "confirmStateChange");
        AnimationSpec<Float> frictionAnimationSpec;

        frictionAnimationSpec = DrawerKt.getAnimationSpec();
        // confirmStateChange is passed unchanged to the drag state, together with the default
        // animation spec.
        this.anchoredState = new AnchoredDragState<>(initialValue, frictionAnimationSpec, confirmStateChange);
    }

    public final AnchoredDragState<DrawerValue> getAnchoredState() {
        return anchoredState;
    }

    public final Object animateTo(DrawerValue drawerValue, AnimationSpec<Float> animationSpec, Continuation<? super UnitValue> continuation) {
        Object animateTo = anchoredState.animateTo(drawerValue, animationSpec, continuation);
        // Coroutine convention: if the underlying animation suspends, the suspension marker is
        // returned so the caller suspends too; otherwise completion is reported as UnitValue.
        if (animateTo == CoroutineIntrinsics.getCoroutineSuspended()) {
            return animateTo;
        }
        return UnitValue.INSTANCE;
    }

    public final DrawerValue getCurrentValue() {
        return anchoredState.getCurrentValue();
    }

    /**
     * True only for DrawerValue.Open; any other value counts as not open.
     */
    public final boolean isOpen() {
        return getCurrentValue() == DrawerValue.Open;
    }


    public final ResolveResult<Float> getOffset() {
        return anchoredState.getOffset();
    }

    /**
     * Delegates to animateTo above and returns the suspension marker or UnitValue in the same way.
     */
    public final Object close(Continuation<? super UnitValue> continuation) {
        AnimationSpec<Float> frictionAnimationSpec;
        frictionAnimationSpec = DrawerKt.getAnimationSpec();
        Object animateTo = animateTo(DrawerValue.Closed, frictionAnimationSpec, continuation);
        if (animateTo == CoroutineIntrinsics.getCoroutineSuspended()) {
            return animateTo;
        }
        return UnitValue.INSTANCE;
    }
}
