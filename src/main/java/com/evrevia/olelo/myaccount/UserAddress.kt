/*
 * Holds one user address, with its type, validation state and creation time, and lets it travel
 * between Android components as a Parcelable. Equality and hashing cover every field, including
 * the timestamp. copy keeps the existing timestamp unless a new one is passed. writeToParcel and
 * ParcelCreator must write and read the fields in the same order, with a presence flag for the
 * nullable validation state.
 */
package com.evrevia.olelo.myaccount

import android.os.Parcel
import android.os.Parcelable
import java.time.Instant
import common.formatAddressParts

/**
 * validationState defaults to NOT_VALIDATED but may be passed as null. timestamp defaults to the
 * epoch milliseconds at construction, so two addresses that are otherwise identical but built in
 * different milliseconds are not equal.
 */
class UserAddress(
    val street: String? = null,
    val extraDetails: String? = null,
    val city: String? = null,
    val zipCode: String? = null,
    val state: String? = null,
    val type: UserAddressType,
    val validationState: UserAddressValidationState? = UserAddressValidationState.NOT_VALIDATED,
    val timestamp: Long = Instant.now().toEpochMilli()
): Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is the name Android's Parcelable
         * mechanism looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserAddress> = ParcelCreator()
    }

    /**
     * Every parameter defaults to the current value, so copy(city = "X") changes only the city and
     * keeps the original timestamp.
     */
    fun copy(
         street: String? = this.street,
        extraDetails: String? = this.extraDetails,
        city: String? = this.city,
        zipCode: String? = this.zipCode,
        state: String? = this.state,
        type: UserAddressType = this.type,
        validationState: UserAddressValidationState? = this.validationState,
        timestamp: Long = this.timestamp
    ) : UserAddress = UserAddress(
        street = street,
        extraDetails = extraDetails,
        city = city,
        zipCode = zipCode,
        state = state,
        type = type,
        validationState = validationState,
        timestamp = timestamp
    )

    /**
     * The parts are passed as street, extraDetails, city, state, zipCode, with state before
     * zipCode, unlike the constructor order.
     */
    fun formatAddress(): String = formatAddressParts(
        street,
        extraDetails,
        city,
        state,
        zipCode
    )

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserAddress) return false
        if (street != other.street) return false
        if (extraDetails != other.extraDetails) return false
        if (city != other.city) return false
        if (zipCode != other.zipCode) return false
        if (state != other.state) return false
        if (type != other.type) return false
        if (validationState != other.validationState) return false
        if (timestamp != other.timestamp) return false
        return true
    }

    /**
     * Uses the same eight fields as equals, so equal addresses always hash alike; each null field
     * contributes 0 before the next multiply by 31.
     */
    override fun hashCode(): Int {
        var result = street?.hashCode() ?: 0
        result = 31 * result + (extraDetails?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (zipCode?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + (validationState?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        return result
    }
    /**
     * Only the five text fields count, and empty strings count as missing. For example, street ""
     * with every other field null returns false even though type is always set.
     */
    fun hasAnyField(): Boolean = !street.isNullOrEmpty() ||
            !extraDetails.isNullOrEmpty() ||
            !city.isNullOrEmpty() ||
            !zipCode.isNullOrEmpty() ||
            !state.isNullOrEmpty()

    override fun toString(): String {
        return "UserAddress(street=$street, " +
                "extraDetails=$extraDetails, " +
                "city=$city, " +
                "zipCode=$zipCode, " +
                "state=$state, " +
                "type=$type, " +
                "validationState=$validationState, " +
                "timestamp=$timestamp" +
                ")"
    }

    /**
     * writeString accepts null, so the nullable text fields need no flag. type is stored by enum
     * name, so renaming a constant makes parcels written earlier unreadable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(street)
            writeString(extraDetails)
            writeString(city)
            writeString(zipCode)
            writeString(state)
            writeString(type.name)
            // The 1 or 0 flag tells the reader whether a name follows, so a null validationState
            // comes back as null.
            if (validationState != null) {
                writeInt(1)
                writeString(validationState.name)
            } else writeInt(0)
            writeLong(timestamp)
        }
    }
    class ParcelCreator: Parcelable.Creator<UserAddress> {
        /**
         * Kotlin evaluates arguments left to right, so the reads run in write order. A missing
         * type name throws NullPointerException, and an unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        override fun createFromParcel(source: Parcel): UserAddress = UserAddress(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            UserAddressType.valueOf(source.readString()!!),
            validationState = if (source.readInt() == 0) null
            else UserAddressValidationState.valueOf(source.readString()!!),
            source.readLong()
        )

        /**
         * Called by the framework to size arrays of parcelled addresses; the slots start as null.
         */
        override fun newArray(size: Int): Array<UserAddress?> = arrayOfNulls(size)
    }
}
