package com.evrevia.olelo.api.model

import com.google.gson.annotations.SerializedName

/**
 * Both JSON keys are capitalised.
 */
data class SupportedLanguage(
    @SerializedName("Locale")
    val locale: String,
    val Language: String
)
