package app.core

/**
 * An address as the older address form and the sign-up steps hold it: street, the optional second
 * line, city, state code and ZIP.
 */
data class AddressData(
    val streetAddress: String?,
    val optionalAddressType: String?,
    val city: String?,
    val state: String?,
    val zip: String?,
)
