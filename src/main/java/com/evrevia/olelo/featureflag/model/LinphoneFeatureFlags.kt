/*
 * Groups two nullable media-streamer device flags, either of which may be absent.
 */
package com.evrevia.olelo.featureflag.model

data class LinphoneFeatureFlags (
    val mediaStreamerDeviceHasBuiltinAECCrappy: LinphoneFlag?,
    val mediaStreamerDeviceHasCrappyAAudio: LinphoneFlag?,
)
