/*
 * Carries the far-end details of a call (display name, number or SIP address, and photo URI) so
 * that call UI can draw them, and lets them be passed through a Parcel. writeToParcel and
 * CREATOR.createFromParcel form a pair that must use the same field order: displayName, then
 * peerNumber, then peerPhotoUri.
 */
package com.evrevia.olelo.incall.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Represents the data we are extracting from a voip [Call] to assist with drawing ui
 *
 */
data class CallPeerData(
    val displayName: String?,
    /**
     * The `address` of the far end of the call (THEIR info)
     * Prefer unique value, like SIP user/contact
     */
    val peerNumber: String,
    val peerPhotoUri: Uri?,
): Parcelable {
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<CallPeerData> {
            override fun createFromParcel(parcel: Parcel): CallPeerData {
                // Reads fields in the order writeToParcel wrote them; peerNumber is unwrapped with
                // !!, so a Parcel holding null in that slot throws instead of building the object.
                return CallPeerData(
                    displayName = parcel.readString(),
                    peerNumber = parcel.readString()!!,
                    peerPhotoUri = parcel.readParcelable(CallPeerData::class.java.classLoader)
                )
            }
            override fun newArray(size: Int): Array<CallPeerData?> {
                return arrayOfNulls(size)
            }
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        dest.writeString(peerNumber)
        dest.writeParcelable(peerPhotoUri, flags)
    }
}
