/*
 * Wraps a list of SupportedLanguage entries in one object under the field languages.
 */
package com.evrevia.olelo.api.model

data class SupportedLanguages(
    val languages: List<SupportedLanguage>
)
