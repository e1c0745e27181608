/*
 * Checks and switches the call sound output through the shared core wrapper, by device type. Each
 * kind of output maps to one or two types: Bluetooth also covers hearing aids, and headset also
 * covers headphones. The availability checks and routing only look at devices that can play, and
 * take the first match in the core's device order. The "used" checks look only at the current
 * output device.
 */
package app.core;

import org.linphone.core.AudioDevice;

/**
 * Picks the sound output of the older call screens among the core's devices: the speaker, the
 * earpiece, a wired headset or a Bluetooth device.
 */
public class AudioRouteController {
    public boolean isBluetoothAudioRouteAvailable() {
        return find(AudioDevice.Type.Bluetooth, AudioDevice.Type.HearingAid) != null;
    }

    public boolean isHeadsetAudioRouteAvailable() {
        return find(AudioDevice.Type.Headset, AudioDevice.Type.Headphones) != null;
    }

    public boolean isSpeakerAudioRouteUsed() {
        return isUsed(AudioDevice.Type.Speaker);
    }

    public boolean isEarpieceAudioRouteUsed() {
        return isUsed(AudioDevice.Type.Earpiece);
    }

    public boolean isBluetoothAudioRouteUsed() {
        return isUsed(AudioDevice.Type.Bluetooth, AudioDevice.Type.HearingAid);
    }

    public boolean isHeadsetAudioRouteUsed() {
        return isUsed(AudioDevice.Type.Headset, AudioDevice.Type.Headphones);
    }

    public void routeAudioToSpeaker() {
        route(AudioDevice.Type.Speaker);
    }

    public void routeAudioToEarpiece() {
        route(AudioDevice.Type.Earpiece);
    }

    public void routeAudioToBluetooth() {
        route(AudioDevice.Type.Bluetooth, AudioDevice.Type.HearingAid);
    }

    public void routeAudioToHeadset() {
        route(AudioDevice.Type.Headset, AudioDevice.Type.Headphones);
    }

    private boolean isUsed(AudioDevice.Type... types) {
        AudioDevice output = CoreWrapper.INSTANCE.getOutputDevice();
        // When there is no current output device, every "used" check returns false.
        if (output != null) {
            for (AudioDevice.Type type : types) {
                if (output.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Does nothing when the core has no such device. */
    private void route(AudioDevice.Type... types) {
        // When several devices match, the first one in the core's list wins, not the first type
        // listed; for Bluetooth, a hearing aid listed before a Bluetooth device is chosen.
        AudioDevice device = find(types);
        if (device != null) {
            Logger.info("[Audio Route] routing to %s", device.getDeviceName());
            CoreWrapper.INSTANCE.setOutputDevice(device);
        }
    }

    private static AudioDevice find(AudioDevice.Type... types) {
        for (AudioDevice device : CoreWrapper.INSTANCE.getAudioDevices()) {
            // Devices without play capability are skipped, so an input-only device can never
            // become the output.
            if (!device.hasCapability(AudioDevice.Capabilities.CapabilityPlay)) {
                continue;
            }
            for (AudioDevice.Type type : types) {
                if (device.getType() == type) {
                    return device;
                }
            }
        }
        return null;
    }
}
