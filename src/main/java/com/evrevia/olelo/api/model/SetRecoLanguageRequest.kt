/*
 * Sends one language string under the capitalised property name RecoLanguage.
 */
package com.evrevia.olelo.api.model

data class SetRecoLanguageRequest(
    val RecoLanguage: String
)
