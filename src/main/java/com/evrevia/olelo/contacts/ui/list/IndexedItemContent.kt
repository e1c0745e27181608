/*
 * Renders one contact row in a lazy list by casting the item at the index to ContactEntry. The row
 * gets an item animation modifier plus semantics based on its index. It is then passed, with the
 * selection flag and both click callbacks, to ContactListItemOverload.
 */
package com.evrevia.olelo.contacts.ui.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.ui.Modifier
import common.ContactEntry
import common.ContextUtils

class IndexedItemContent(
    private val items: List<Any?>,
    private val selectable: Boolean,
    private val onItemClick: (Any?) -> Any?,
    private val onItemLongClick: (Any?, Any?) -> Any?
) : common.LazyItemContent {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        dirty: Int
    ) {
        val entry = items[index] as ContactEntry
        // animateItem is a LazyItemScope member, hence the with(scope) wrapper; it lets the row
        // animate when list items are added, removed or moved.
        val baseModifier = with(scope) { Modifier.animateItem() }
        // Remembered per index so the semantics block is only rebuilt when the index changes.
        val semanticsAction = composer.cache(composer.changed(index)) {
            ListItemSemantics(index)
        }
        // The cached ListItemSemantics is attached as the semantics properties, so the row's
        // string always matches its current index.
        val modifier = ContextUtils.metaSemantics(baseModifier, properties = semanticsAction)
        ContactListItemOverload(
            modifier,
            entry,
            selectable,
            onItemClick,
            onItemLongClick,
            composer,
            0,
            0
        )
    }
}
