/*
 * Holds one postal address whose fields may all be null. Equality compares each field ignoring
 * letter case, so two addresses that differ only in capitals count as equal.
 */
package com.evrevia.olelo.api.model.account

data class AccountAddress(
    val streetAddress: String?,
    val optionalStreetAddress: String?,
    val city: String?,
    val state: String?,
    val zipCode: String?
) {

    // custom equality, comparing every address field case-insensitively.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AccountAddress

        // A nullable String compared with ignoreCase true matches two nulls but fails null against
        // a value; "Main St" matches "MAIN ST".
        if (!streetAddress.equals(other.streetAddress, true)) return false
        if (!optionalStreetAddress.equals(other.optionalStreetAddress, true)) return false
        if (!city.equals(other.city, true)) return false
        if (!state.equals(other.state, true)) return false
        if (!zipCode.equals(other.zipCode, true)) return false

        return true
    }

    // hash code consistent with the case-insensitive equality above.
    override fun hashCode(): Int {
        var result = foldedHash(streetAddress)
        result = 31 * result + foldedHash(optionalStreetAddress)
        result = 31 * result + foldedHash(city)
        result = 31 * result + foldedHash(state)
        result = 31 * result + foldedHash(zipCode)
        return result
    }

    private fun foldedHash(value: String?): Int {
        if (value == null) return 0
        return String(CharArray(value.length) { Character.toLowerCase(Character.toUpperCase(value[it])) }).hashCode()
    }

}
