/*
 * Whether typed address fields make a complete US address: a street, a city, a state and a
 * five-digit zip code (the second address line is optional).
 */
package com.evrevia.olelo.myaccount.screens

@Suppress("UNUSED_PARAMETER")
fun isAddressValid(street: String?, extraDetails: String?, city: String?, zipCode: String?, state: String?): Boolean =
    !street.isNullOrBlank() && !city.isNullOrBlank() && !state.isNullOrBlank() &&
        zipCode != null && zipCode.length == 5 && zipCode.all { it.isDigit() }
