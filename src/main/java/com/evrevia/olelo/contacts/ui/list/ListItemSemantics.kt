/*
 * Semantics block that passes a string built from the item index to SemanticsPropertiesKt.a0. For
 * example, index 3 gives "contacts list item 3".
 */
package com.evrevia.olelo.contacts.ui.list

import androidx.compose.ui.semantics.SemanticsPropertiesKt
import common.SemanticsScope

class ListItemSemantics(
    private val index: Int
) : (SemanticsScope) -> Unit {
    override fun invoke(scope: SemanticsScope) {
        SemanticsPropertiesKt.a0(scope, "contacts list item $index")
    }
}
