/*
 * Passes every playback event unchanged to the wrapped delegate's handle method and keeps no state
 * of its own.
 */
package app.core;

public final class IndicationForwarder implements IndicationListener {

    public final IndicationDelegate indicationInstance;

    public IndicationForwarder(IndicationDelegate indicationInstance) {
        Intrinsics.checkNotNullParameter(indicationInstance, "indicationInstance");
        this.indicationInstance = indicationInstance;
    }

    @Override // app.core.IndicationListener
    public void onEvent(PlaybackEvent event) {
        Intrinsics.checkNotNullParameter(event, "<this>");
        this.indicationInstance.handle(event);
    }
}
