/*
 * Describes the active audio output device (id, type and display name) for drawing the output
 * selector, and makes it Parcelable. All three fields are written as strings, and createFromParcel
 * reads them back in the same order.
 */
package com.evrevia.olelo.incall.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents data that we need to draw what is being used for audio output
 *
 */
data class OutputAudioDevice(
    val id: String,
    val type: AudioDeviceType,
    val name: String
) : Parcelable {
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<OutputAudioDevice> {
            override fun createFromParcel(parcel: Parcel): OutputAudioDevice {
                // Every slot is unwrapped with !!, so a null string throws; type is rebuilt by
                // enum name through valueOf, which throws IllegalArgumentException if the written
                // name is no longer an AudioDeviceType constant.
                return OutputAudioDevice(
                    id = parcel.readString()!!,
                    type = AudioDeviceType.valueOf(parcel.readString()!!),
                    name = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<OutputAudioDevice?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The enum is stored by its name, not its ordinal, so reordering AudioDeviceType constants
        // does not change what is read back.
        dest.writeString(type.name)
        dest.writeString(name)
    }
}
