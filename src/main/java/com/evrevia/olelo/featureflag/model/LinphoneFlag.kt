/*
 * Pairs a boolean value and analytics ID with device conditions, which default to empty.
 */
package com.evrevia.olelo.featureflag.model

data class LinphoneFlag(
    val analyticsID: Int?,
    val value: Boolean?,
    val conditions: Array<LinphoneConditionFlag>? = arrayOf()
)
