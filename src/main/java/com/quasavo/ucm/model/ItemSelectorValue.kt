/*
 * Pairs a key with its display name; DSRField.values holds these.
 */
package com.quasavo.ucm.model

data class ItemSelectorValue(
    val key: String,
    val displayName: String
)
