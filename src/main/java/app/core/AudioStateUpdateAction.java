package app.core;

import android.telecom.CallAudioState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.linphone.core.Call;

/**
 * Maps the Telecom audio route onto the Core call through the connection's AudioRouteHelper.
 */
public final class AudioStateUpdateAction extends Lambda<Unit> implements Function1<Call, Unit> {
    public final CallAudioState audioState;
    public final TelecomConnection connection;

    public AudioStateUpdateAction(CallAudioState callAudioState, TelecomConnection connection) {
        super(1);
        this.audioState = callAudioState;
        this.connection = connection;
    }

    public final void invokeCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");
        Logger.INSTANCE.info("[telecom-connection] Updating microphone mute state to: " + this.audioState.isMuted());
        // Only earpiece, wired headset, speaker and Bluetooth are handled. Any other route leaves
        // the audio as it is.
        int route = this.audioState.getRoute();
        if (route == CallAudioState.ROUTE_EARPIECE) {
            TelecomConnection.getAudioRouteHelper(this.connection).routeToEarpiece(call, true);
        } else if (route != CallAudioState.ROUTE_BLUETOOTH) {
            if (route == CallAudioState.ROUTE_WIRED_HEADSET) {
                TelecomConnection.getAudioRouteHelper(this.connection).routeToWiredHeadset(call, true);
            } else if (route == CallAudioState.ROUTE_SPEAKER) {
                TelecomConnection.getAudioRouteHelper(this.connection).routeToSpeaker(call, true);
            }
        } else {
            // The Core's sound devices are reloaded before the Bluetooth route is chosen.
            CoreWrapper.INSTANCE.reloadSoundDevices();
            TelecomConnection.getAudioRouteHelper(this.connection).routeToBluetooth(call, true);
        }
    }

    @Override
    public Unit invoke(Call call) {
        invokeCall(call);
        return Unit.INSTANCE;
    }
}
