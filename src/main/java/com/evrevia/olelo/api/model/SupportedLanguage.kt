/*
 * Pairs a locale string with a language string, both under capitalised property names.
 */
package com.evrevia.olelo.api.model

data class SupportedLanguage(
    val Locale: String,
    val Language: String
)
