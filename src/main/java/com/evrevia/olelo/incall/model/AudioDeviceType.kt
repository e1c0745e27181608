/*
 * Kinds of audio devices a call can be played on, as the output selectors show them.
 */
package com.evrevia.olelo.incall.model

enum class AudioDeviceType {
    Earpiece,
    Telephony,
    Speaker,
    Bluetooth,
    BluetoothA2DP,
    Headphones,
    Headset,
    HearingAid,
    AuxLine,
    GenericUsb,
}
