/*
 * Turns the engine's audio devices into the outputs the in-call screens offer.
 */
package com.evrevia.olelo.incall

import com.evrevia.olelo.incall.model.AudioDeviceType
import com.evrevia.olelo.incall.model.OutputAudioDevice
import org.linphone.core.AudioDevice

/**
 * The id and device name are copied unchanged; only the type is mapped.
 */
fun toOutputAudioDevice(device: AudioDevice): OutputAudioDevice = OutputAudioDevice(
    id = device.id,
    type = when (device.type) {
        // Seven engine types map one to one by name. Every other engine type becomes Telephony, so
        // several unlike devices can share that output type.
        AudioDevice.Type.Earpiece -> AudioDeviceType.Earpiece
        AudioDevice.Type.Speaker -> AudioDeviceType.Speaker
        AudioDevice.Type.Bluetooth -> AudioDeviceType.Bluetooth
        AudioDevice.Type.BluetoothA2DP -> AudioDeviceType.BluetoothA2DP
        AudioDevice.Type.Headphones -> AudioDeviceType.Headphones
        AudioDevice.Type.Headset -> AudioDeviceType.Headset
        AudioDevice.Type.HearingAid -> AudioDeviceType.HearingAid
        else -> AudioDeviceType.Telephony
    },
    name = device.deviceName,
)
