/*
 * Describes a device match by manufacturer prefix, with optional board and model prefix lists.
 */
package com.evrevia.olelo.featureflag.model

data class LinphoneConditionFlag(
    val manufacturerPrefix: String?,
    val boardPrefixes: Array<String>? = arrayOf(),
    val modelPrefixes: Array<String>? = arrayOf(),
)
