/*
 * Where a call stands for the in-call screens: ringing in, going out (with the number of the
 * outgoing ring once it rings), connected (on hold or not), or ended with the reason it ended.
 * It travels inside AppCall's Parcel as a kind tag and its value.
 */
package com.evrevia.olelo.incall.model

import android.os.Parcel
import android.os.Parcelable
import com.evrevia.olelo.incall.CallEndReason

sealed class AppCallState : Parcelable {
    object Incoming : AppCallState()

    /** ringCount is null while the call is being set up and counts the rings once it rings. */
    data class Outgoing(val ringCount: Int?) : AppCallState()

    data class Connected(val onHold: Boolean) : AppCallState()

    data class Ended(val reason: CallEndReason) : AppCallState()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        when (this) {
            Incoming -> dest.writeInt(0)
            is Outgoing -> { dest.writeInt(1); dest.writeInt(ringCount ?: -1) }
            is Connected -> { dest.writeInt(2); dest.writeInt(if (onHold) 1 else 0) }
            is Ended -> { dest.writeInt(3); dest.writeString(reason.name) }
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<AppCallState> {
            override fun createFromParcel(parcel: Parcel): AppCallState = when (parcel.readInt()) {
                0 -> Incoming
                1 -> Outgoing(parcel.readInt().takeIf { it >= 0 })
                2 -> Connected(parcel.readInt() == 1)
                else -> Ended(CallEndReason.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<AppCallState?> = arrayOfNulls(size)
        }
    }
}
