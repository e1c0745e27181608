/*
 * Stand-in for the Linphone SDK's AudioDevice: one of the fixed sound devices a stand-in Core
 * offers (the earpiece and the loudspeaker, each able to play and record); no network, no audio.
 */
package org.linphone.core;

public final class AudioDevice {
    public enum Type {
        Earpiece, Speaker, Bluetooth, BluetoothA2DP, Headphones, Headset, HearingAid
    }

    /** Bits of getCapabilities(). */
    public enum Capabilities {
        CapabilityRecord(1), CapabilityPlay(2);

        private final int bit;

        Capabilities(int bit) {
            this.bit = bit;
        }
    }

    private final String id;
    private final String deviceName;
    private final Type type;
    private final int capabilities;

    AudioDevice(String deviceName, Type type, Capabilities... capabilities) {
        this.id = "stand-in: " + deviceName;
        this.deviceName = deviceName;
        this.type = type;
        int bits = 0;
        for (Capabilities capability : capabilities) {
            bits |= capability.bit;
        }
        this.capabilities = bits;
    }

    public String getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDriverName() {
        return "stand-in";
    }

    public Type getType() {
        return type;
    }

    public int getCapabilities() {
        return capabilities;
    }

    public boolean hasCapability(Capabilities capability) {
        return (capabilities & capability.bit) != 0;
    }
}
