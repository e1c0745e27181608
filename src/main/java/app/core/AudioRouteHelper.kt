package app.core

import javax.inject.Inject
import javax.inject.Singleton
import org.linphone.core.AudioDevice
import org.linphone.core.Call

/**
 * Finds the sound device a voicemail is played on among the core's playable devices, and routes
 * the older call-control graph's calls to a Bluetooth device, hearing aid or headset when there is
 * one.
 */
@Singleton
class AudioRouteHelper @Inject constructor() {

    /**
     * With a type: the playable device of that type. With the current device: the one to switch
     * to, the speaker from any other device and from the speaker the earpiece (or a headset or
     * Bluetooth device when one is there). With neither, or when none is found: the core's output.
     */
    fun findAudioDevice(current: AudioDevice? = null, type: AudioDevice.Type? = null): AudioDevice? {
        val wanted = when {
            type != null -> listOf(type)
            current == null -> emptyList()
            current.type == AudioDevice.Type.Speaker ->
                listOf(AudioDevice.Type.Bluetooth, AudioDevice.Type.Headset, AudioDevice.Type.Headphones, AudioDevice.Type.Earpiece)
            else -> listOf(AudioDevice.Type.Speaker)
        }
        return firstPlayable(wanted) ?: CoreWrapper.INSTANCE.outputDevice
    }

    /** Whether a Bluetooth device, hearing aid or headset is there that the core's output is not on. */
    fun isRouteNeeded(): Boolean {
        val preferred = preferredDevice() ?: return false
        return preferred.id != CoreWrapper.INSTANCE.outputDevice?.id
    }

    /** Makes the preferred device (see isRouteNeeded) the core's output for the calls to come. */
    fun updateRoute() {
        preferredDevice()?.let { CoreWrapper.INSTANCE.defaultOutputDevice = it }
    }

    /** Puts the call's audio on the preferred device, if there is one. */
    fun routeCall(call: Call) {
        preferredDevice()?.let { call.outputAudioDevice = it }
    }

    private fun preferredDevice(): AudioDevice? = firstPlayable(
        listOf(AudioDevice.Type.Bluetooth, AudioDevice.Type.HearingAid, AudioDevice.Type.Headset, AudioDevice.Type.Headphones)
    )

    /** The core's first playable device of the first wanted type that has one, or null. */
    private fun firstPlayable(wanted: List<AudioDevice.Type>): AudioDevice? {
        val playable = CoreWrapper.INSTANCE.audioDevices.filter { it.hasCapability(AudioDevice.Capabilities.CapabilityPlay) }
        return wanted.firstNotNullOfOrNull { wantedType -> playable.firstOrNull { it.type == wantedType } }
    }
}
