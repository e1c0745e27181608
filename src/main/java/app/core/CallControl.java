package app.core;

import org.linphone.core.Call;

/**
 * One way the older call-control graph hands calls to the device: through telecom
 * (TelecomCallController) or on its own (LegacyCallController). Each event returns whether it was
 * handled, so CallControlObserver can pass an unhandled one from the primary to the fallback.
 */
public interface CallControl {
    boolean onCallStateChanged(Call call, Call.State state);

    /**
     * A control that does not route audio itself leaves the event unhandled.
     */
    default boolean onAudioDevicesListUpdated() {
        return false;
    }
}
