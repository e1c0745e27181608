/*
 * Builds the composable row for one blocked number in a lazy list, looked up by index in items.
 * Each row sits in a swipe box: an end-to-start swipe stores the item in selectedItem and never
 * dismisses it. The row itself flips its selected flag through onToggle with the item's
 * number. selectionMode switches between these two behaviours. It turns swiping off and
 * makes a plain click toggle the row. The LazyItemScope argument lets both the box and the row use
 * animateItem.
 */
package com.evrevia.olelo.block

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import common.metaSemantics
import androidx.compose.runtime.IntState

class BlockedNumberItemsIndexed(
    private val items: List<BlockedNumberItem>,
    private val selectionMode: Boolean,
    private val selectedItem: MutableState<BlockedNumberItem?>,
    private val widthState: IntState,
    private val onToggle: (id: String, toggle: Boolean) -> Unit,
) {
    @Composable
    fun itemContent(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so callers must pass indices within items' size.
        val item = items[index]
        // Swiping only marks the item as selected; the box itself never dismisses
        val confirmValueChange = remember(item) {
            { value: SwipeToDismissBoxValue ->
                if (value == SwipeToDismissBoxValue.EndToStart) {
                    selectedItem.value = item
                }
                // Returning false rejects every state change, so the box always snaps back after
                // the selection is recorded.
                false
            }
        }
        // The threshold lambda reads widthState each time it runs, so a width change is seen
        // without a re-remember. A value of 400 gives a 200 threshold.
        val state = rememberSwipeToDismissBoxState(
            confirmValueChange = confirmValueChange,
            positionalThreshold = remember {
                { widthState.intValue / 2f }
            },
        )
        // The merged semantics let accessibility services treat the whole swipe box as one node.
        SwipeToDismissBox(state = state,
                          modifier = with(scope) { Modifier.animateItem() }
                              .metaSemantics(mergeDescendants = true, SwipeUnblockSemantics),
                          backgroundContent = {
                              when (state.dismissDirection) {
                                  // The error-coloured background only for end-to-start swipes; any other
                                  // state draws nothing behind the row.
                                  SwipeToDismissBoxValue.EndToStart -> {
                                      Row(modifier = Modifier
                                          .fillMaxSize()
                                          .background(MaterialTheme.colorScheme.error),
                                          horizontalArrangement = Arrangement.End,
                                          verticalAlignment = Alignment.CenterVertically) {
                                          Text(text = stringResource(id = R.string.unblock),
                                                              color = MaterialTheme.colorScheme.onError,
                                                              style = MaterialTheme.typography.labelLarge.copy(
                                                                  fontWeight = FontWeight(510)))
                                          // Keeps the unblock label 16 dp away from the row's end
                                          // edge.
                                          Spacer(modifier = Modifier.width(16.dp))
                                      }
                                  }

                                  else -> {}
                              }
                          },
                          enableDismissFromStartToEnd = false,
                          enableDismissFromEndToStart = !selectionMode) {
            // This row also calls animateItem, so its placement animates alongside the outer box.
            BlockedNumberListItem(modifier = with(scope) {
                Modifier.background(MaterialTheme.colorScheme.surface).animateItem()
            }
                .combinedClickable(onLongClick = { onToggle(item.number, !item.selected) },
                                   onClick = {
                                       if (selectionMode) {
                                           // Outside selection mode a plain click does nothing,
                                           // while a long click always toggles and so starts
                                           // selection.
                                           onToggle(item.number, !item.selected)
                                       }
                                   })
                .metaSemantics(mergeDescendants = true) {
                    // Adding the index gives each row a distinct description, such as item 3 for
                    // index 3.
                    contentDescription = "blocked numbers list item $index"
                }, enabled = selectionMode, item = item, onToggle = onToggle)
        }
    }
}
