/*
 * One line of text for an address, as the address screens show it.
 */
package common

/** "12 Main St, Apt 4, Hilo, HI 96720": empty parts are left out. */
fun formatAddressParts(street: String?, extraDetails: String?, city: String?, state: String?, zipCode: String?): String =
    listOf(street, extraDetails, city, listOf(state, zipCode).filterNot { it.isNullOrBlank() }.joinToString(" "))
        .filterNot { it.isNullOrBlank() }
        .joinToString(", ")
