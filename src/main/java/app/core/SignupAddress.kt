package app.core

/**
 * The address that the older sign-up address view gives: street, optional second line, city,
 * state code and ZIP.
 */
data class SignupAddress(
    val streetAddress: String?,
    val optionalAddress: String?,
    val city: String?,
    val state: String?,
    val zipCode: String?,
)
