/*
 * API error carrying English and Spanish texts and an error code.
 */
package com.evrevia.olelo.api.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class ResponseErrorMessage(
    @SerializedName("enUS")
    val enUS: String?,
    @SerializedName("esUS")
    val esUS: String?,
    @SerializedName("errorCode")
    val errorCode: String?,
) {
    val localErrorMessage: String?
        get() {
            // Spanish is chosen only for an "es" default locale with non-empty esUS; otherwise
            // enUS, possibly null.
            if (Locale.getDefault().language == "es" && !esUS.isNullOrEmpty()) {
                return esUS
            }
            return enUS
        }
}
