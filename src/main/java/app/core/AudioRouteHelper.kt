package app.core

import javax.inject.Inject
import javax.inject.Singleton
import org.linphone.core.AudioDevice

/**
 * Finds the sound device a voicemail is played on among the core's playable devices.
 */
@Singleton
class AudioRouteHelper @Inject constructor() {

    /**
     * With a type: the playable device of that type. With the current device: the one to switch
     * to, the speaker from any other device and from the speaker the earpiece (or a headset or
     * Bluetooth device when one is there). With neither, or when none is found: the core's output.
     */
    fun findAudioDevice(current: AudioDevice? = null, type: AudioDevice.Type? = null): AudioDevice? {
        val playable = CoreWrapper.INSTANCE.audioDevices.filter { it.hasCapability(AudioDevice.Capabilities.CapabilityPlay) }
        val wanted = when {
            type != null -> listOf(type)
            current == null -> emptyList()
            current.type == AudioDevice.Type.Speaker ->
                listOf(AudioDevice.Type.Bluetooth, AudioDevice.Type.Headset, AudioDevice.Type.Headphones, AudioDevice.Type.Earpiece)
            else -> listOf(AudioDevice.Type.Speaker)
        }
        return wanted.firstNotNullOfOrNull { wantedType -> playable.firstOrNull { it.type == wantedType } }
            ?: CoreWrapper.INSTANCE.outputDevice
    }
}
