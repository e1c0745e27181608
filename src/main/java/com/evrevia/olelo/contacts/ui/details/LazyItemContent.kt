/*
 * Renders one row of a lazy list by taking the item at the index as a ContactItem and choosing a
 * text style from the theme. It passes the item, the style and onAction to callLogRowWrapper.
 */
package com.evrevia.olelo.contacts.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import common.ContextUtils
import common.ContactItem
import common.ThemeAccess

class LazyItemContent(
    private val items: List<Any?>,
    private val onAction: (Any?) -> Unit
) : common.LazyItemContent {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        dirty: Int
    ) {
        // The cast throws a ClassCastException if the list holds anything other than a ContactItem
        // at this index.
        val item = items[index] as ContactItem
        // Both branches read the same theme text styles with the same flags. They differ only in
        // whether the alternate or the default style is taken.
        val textStyle: TextStyle = if (ContextUtils.useAlternateStyle(composer, 0)) {
            ThemeAccess.instance.textStyles(composer, ThemeAccess.stableFlags).alternateStyle()
        } else {
            ThemeAccess.instance.textStyles(composer, ThemeAccess.stableFlags).defaultStyle()
        }
        callLogRowWrapper(item, textStyle, onAction, composer, 0)
    }
}
