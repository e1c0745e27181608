/*
 * Holds the single language string returned as recoLanguage.
 */
package com.evrevia.olelo.api.model

data class GetRecoLanguageResponse(
    val recoLanguage: String
)
