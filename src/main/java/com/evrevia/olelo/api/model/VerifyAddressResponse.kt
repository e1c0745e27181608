/*
 * Holds one address-verification result parsed from JSON by Gson, with each snake_case key mapped
 * onto a camelCase property.
 */
package com.evrevia.olelo.api.model

import com.google.gson.annotations.SerializedName

data class VerifyAddressResponse(
    @SerializedName("candidate_index")
    val candidateIndex: Int?,
    val components: Components?,
    @SerializedName("delivery_line_1")
    val deliveryLine1: String?,
    @SerializedName("delivery_point_barcode")
    val deliveryPointBarcode: String?,
    @SerializedName("input_index")
    val inputIndex: Int?,
    @SerializedName("last_line")
    val lastLine: String?
)
