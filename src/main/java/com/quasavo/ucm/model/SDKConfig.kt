/*
 * Immutable SDK settings: a loader URL plus a regions string map, empty by default.
 */
package com.quasavo.ucm.model

data class SDKConfig(
    val privacyPortalLoaderUrl: String,
    val regions: Map<String, String> = emptyMap()
)
