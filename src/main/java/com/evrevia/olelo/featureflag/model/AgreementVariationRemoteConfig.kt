/*
 * A remote-config payload that Gson fills from the serialized keys, with several properties
 * renamed, such as title read into reason; every field is nullable.
 */
package com.evrevia.olelo.featureflag.model

import com.google.gson.annotations.SerializedName

data class AgreementVariationRemoteConfig(
    @SerializedName("agreement")
    val agreementType: String? = null,
    @SerializedName("bottom_button")
    val actionButtonType: String? = null,
    @SerializedName("remind_me_later_snooze_duration_in_hours")
    val snoozeHoursDuration: Int? = null,
    @SerializedName("title")
    val reason: String? = null,
    @SerializedName("valid_versions")
    val validVersions: List<Int>? = listOf()
)
