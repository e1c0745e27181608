/*
 * An address as the user typed it in an address form, before the backend has verified it.
 */
package common

data class AddressDetails(
    val street: String?,
    val extraDetails: String?,
    val city: String?,
    val zipCode: String?,
    val state: String?,
)
