/*
 * Holds a call's id, optional timestamp, state and audio state, and moves them through an Android
 * Parcel. writeToParcel and ParcelCreator must keep the same field order and the same null flag
 * for the timestamp, or every later field is read out of place.
 */
package com.evrevia.olelo.incall.model

import android.os.Parcel
import android.os.Parcelable

data class AppCall(
    val id: String,
    val timestampMillis: Long?,
    val state: AppCallState,
    val audioState: CallAudioState,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            // A lone 0 marks a null timestamp, while a 1 means the long value follows.
            if (timestampMillis != null) {
                writeInt(1)
                writeLong(timestampMillis)
            } else {
                writeInt(0)
            }
            writeParcelable(state, flags)
            audioState.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AppCall> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<AppCall> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) { AppCall(
            id = readString()!!,
            timestampMillis = when (readInt() == 0) {
                true -> null
                else -> readLong()
            },
            state = readParcelable(AppCall::class.java.classLoader)!!,
            audioState = CallAudioState.CREATOR.createFromParcel(parcel),
        ) }
        override fun newArray(size: Int) = arrayOfNulls<AppCall>(size)
    }
}
