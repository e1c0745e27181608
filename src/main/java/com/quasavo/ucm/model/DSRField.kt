/*
 * Immutable description of one DSR form field; values defaults to null when omitted.
 */
package com.quasavo.ucm.model

data class DSRField(
    val type: String,
    val name: String,
    val isRequired: Boolean,
    val values: List<ItemSelectorValue>? = null
)
