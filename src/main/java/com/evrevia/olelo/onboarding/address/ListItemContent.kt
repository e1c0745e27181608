/*
 * Draws one lazy-list row: the string at the given index, centered in a full-width box of fixed
 * itemHeight. Because Content extends LazyItemScope, it can only be called inside a lazy list
 * item.
 */
package com.evrevia.olelo.onboarding.address

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import common.AppText

private class ListItemContent(
    private val items: List<String>,
    private val itemHeight: Dp,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, or this lookup throws.
        val item = items[index]
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight),
            contentAlignment = Alignment.Center,
        ) {
            AppText(text = item)
        }
    }
}
