/*
 * One row of the blocked-numbers list: the number as shown, the contact name when there is one,
 * and whether the row is selected.
 */
package com.evrevia.olelo.block

import java.util.Optional

data class BlockedNumberItem(
    val number: String,
    val name: Optional<String>,
    val selected: Boolean,
)
