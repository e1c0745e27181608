/*
 * Models a postal address split into named parts, with Gson mapping each snake_case JSON key onto
 * a camelCase property.
 */
package com.evrevia.olelo.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only the secondary designator, secondary number and street suffix are nullable; zipcode has no
 * annotation because its JSON key already matches its name.
 */
data class Components(
    @SerializedName("city_name")
    val cityName: String,
    @SerializedName("default_city_name")
    val defaultCityName: String,
    @SerializedName("delivery_point")
    val deliveryPoint: String,
    @SerializedName("delivery_point_check_digit")
    val deliveryPointCheckDigit: String,
    @SerializedName("plus4_code")
    val plus4Code: String,
    @SerializedName("primary_number")
    val primaryNumber: String,
    @SerializedName("secondary_designator")
    val secondaryDesignator: String?,
    @SerializedName("secondary_number")
    val secondaryNumber: String?,
    @SerializedName("state_abbreviation")
    val stateAbbreviation: String,
    @SerializedName("street_name")
    val streetName: String,
    @SerializedName("street_suffix")
    val streetSuffix: String?,
    val zipcode: String
)
