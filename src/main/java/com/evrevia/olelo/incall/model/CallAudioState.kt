/*
 * The audio side of a call: whether the microphone is muted, which device plays the call, and the
 * voice-call stream's volume with its bounds. It travels inside AppCall's Parcel, so
 * writeToParcel and CREATOR keep the same field order.
 */
package com.evrevia.olelo.incall.model

import android.os.Parcel
import android.os.Parcelable

data class CallAudioState(
    val inputMuted: Boolean,
    val outputAudioDevice: OutputAudioDevice?,
    val streamVolume: Int,
    val streamVolumeMax: Int,
    val streamVolumeMin: Int,
    val canAdjustVolume: Boolean,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (inputMuted) 1 else 0)
        dest.writeParcelable(outputAudioDevice, flags)
        dest.writeInt(streamVolume)
        dest.writeInt(streamVolumeMax)
        dest.writeInt(streamVolumeMin)
        dest.writeInt(if (canAdjustVolume) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<CallAudioState> {
            override fun createFromParcel(parcel: Parcel) = CallAudioState(
                inputMuted = parcel.readInt() == 1,
                outputAudioDevice = parcel.readParcelable(OutputAudioDevice::class.java.classLoader),
                streamVolume = parcel.readInt(),
                streamVolumeMax = parcel.readInt(),
                streamVolumeMin = parcel.readInt(),
                canAdjustVolume = parcel.readInt() == 1,
            )

            override fun newArray(size: Int): Array<CallAudioState?> = arrayOfNulls(size)
        }
    }
}
