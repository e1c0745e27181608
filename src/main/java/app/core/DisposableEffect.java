/*
 * Runs effect with the shared scope when remembered and keeps its result. When forgotten, it
 * disposes that result and clears it; abandonment does nothing.
 */
package app.core;

public final class DisposableEffect implements RememberObserver {

    public final Callback1<EffectScope, EffectResult> effect;

    /**
     * Null before remembering and after forgetting, so a second forget disposes nothing.
     */
    public EffectResult disposable;

    public DisposableEffect(Callback1<? super EffectScope, ? extends EffectResult> effect) {
        Intrinsics.checkNotNullParameter(effect, "effect");
        this.effect = (Callback1<EffectScope, EffectResult>) effect;
    }

    @Override // app.core.RememberObserver
    public void onAbandoned() {
    }

    @Override // app.core.RememberObserver
    public void onForgotten() {
        EffectResult result = this.disposable;
        if (result != null) {
            result.dispose();
        }
        this.disposable = null;
    }

    @Override // app.core.RememberObserver
    public void onRemembered() {
        this.disposable = this.effect.invoke(EffectsJVM.getScope());
    }
}
