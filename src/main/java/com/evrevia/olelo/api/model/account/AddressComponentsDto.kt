/*
 * One postal address of the account as the backend sends it, split into its parts.
 */
package com.evrevia.olelo.api.model.account

import com.google.gson.annotations.SerializedName

data class AddressComponentsDto(
    @SerializedName("primary_number")
    val primaryNumber: String?,
    @SerializedName("street_name")
    val streetName: String?,
    @SerializedName("secondary_designator")
    val secondaryDesignator: String?,
    @SerializedName("secondary_number")
    val secondaryNumber: String?,
    @SerializedName("city_name")
    val cityName: String?,
    @SerializedName("state_abbreviation")
    val stateAbbreviation: String?,
    val zipcode: String?,
)
