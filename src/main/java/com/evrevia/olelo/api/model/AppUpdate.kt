/*
 * Holds one app update notice, with Gson mapping capitalised JSON keys onto camelCase properties
 * and keeping the publish date as an unparsed string.
 */
package com.evrevia.olelo.api.model

import com.google.gson.annotations.SerializedName

data class AppUpdate(
    @SerializedName("Version") val version: String,
    @SerializedName("Title") val title: String,
    @SerializedName("Message") val message: String,
    @SerializedName("DatePublished") val datePublished: String,
    @SerializedName("Required") val required: Boolean,
)
