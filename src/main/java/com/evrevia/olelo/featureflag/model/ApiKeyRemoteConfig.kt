/*
 * Holds speech region, speech and chat API credentials read from remote config JSON, each mapped
 * by Gson to its named key.
 */
package com.evrevia.olelo.featureflag.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a missing key leaves it null.
 */
data class ApiKeyRemoteConfig(
    @field:SerializedName("azureSpeechRegion")
    val azureSpeechRegion: String? = null,

    @field:SerializedName("azureSpeechAPIKey")
    val azureSpeechAPIKey: String? = null,

    @field:SerializedName("intercomAPIKey")
    val intercomAPIKey: String? = null,

    @field:SerializedName("intercomAppID")
    val intercomAppID: String? = null,
)
