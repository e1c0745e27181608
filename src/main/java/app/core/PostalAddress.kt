package app.core

/**
 * The address that the older AddressInputView gives: street, the optional address type (a unit
 * kind) with its number, city, state code and ZIP.
 */
data class PostalAddress(
    val streetAddress: String?,
    val optionalAddressType: String?,
    val optionalAddress: String?,
    val city: String?,
    val state: String?,
    val zipCode: String?,
    val validated: Boolean,
)
