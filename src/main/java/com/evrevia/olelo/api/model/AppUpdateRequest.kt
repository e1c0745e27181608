/*
 * Pairs a platform name with a client version, both written under capitalised JSON keys through
 * Gson annotations.
 */
package com.evrevia.olelo.api.model

import com.google.gson.annotations.SerializedName

data class AppUpdateRequest(
    @SerializedName("Platform") val platform: String,
    @SerializedName("ClientVersion") val clientVersion: String,
)
