/*
 * Builds each row of a lazy voicemail list. It looks up the voicemail by index and wraps it in a
 * swipe box where a right-to-left swipe selects the item instead of removing it. It then renders
 * VoicemailItem with the callbacks supplied at construction. The rows share two state holders:
 * selection, which swipes and select taps write through updateSelectedItem, and widthState, which
 * every swipe reads to set its threshold. A plain tap goes to onSelect or onClick, depending on
 * selectable.
 */
package com.evrevia.olelo.voicemail

import androidx.compose.foundation.background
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import shared.LazyItemContent
import shared.Voicemail

/**
 * selection is written from inside each row, while widthState is only read, once per swipe, to
 * size the threshold.
 */
class VoicemailItemFactory(
    private val items: List<Voicemail>,
    private val selection: MutableState<Voicemail>,
    private val widthState: MutableState<Int>,
    private val selectable: Boolean,
    private val playbackSpeed: Int,
    private val onSelect: (String, Boolean) -> Unit,
    private val onClick: (String) -> Unit,
    private val onToggle: (String, Boolean) -> Unit,
    private val onSelectToggle: (String, Boolean) -> Unit,
    private val onDelete: (String) -> Unit,
    private val onSeek: (String, Float) -> Unit,
    private val onSeekDone: (String) -> Unit,
) : LazyItemContent {

    @Composable
    override fun ItemsContent(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must be within items, or this lookup throws.
        val item = items[index]
        // A right-to-left swipe on a non-pending item updates selection; pending items and any
        // other target value change nothing.
        val dismissState = rememberSwipeToDismissBoxState(
            confirmValueChange = { value ->
                if (value == SwipeToDismissBoxValue.EndToStart) {
                    // A swipe to delete only selects the item.
                    if (!item.isPending()) {
                        updateSelectedItem(selection, item)
                        return@rememberSwipeToDismissBoxState false
                    }
                }
                false // never settle into the dismissed state
            },
            positionalThreshold = { swipeWidth -> widthState.value / 2f })

        // animateItem is only reachable on LazyItemScope, hence with(scope); merging descendants
        // makes the whole row one accessibility node.
        val lifeModifier = with(scope) { Modifier.animateItem() }
            .then(
                Modifier
                    .semantics(mergeDescendants = true) {
                        contentDescription = "voicemail swipe to delete"
                    }
            )
        // In selectable mode a tap toggles: a selected item sends onSelect(id, false), an
        // unselected one onSelect(id, true); otherwise the tap goes to onClick.
        val cb = { id: String ->
            if (selectable) {
                val isSelect = !item.isSelected()
                onSelect(id, isSelect)
            } else {
                onClick(id)
            }
        }
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = {
                if (dismissState.currentValue == SwipeToDismissBoxValue.EndToStart) {
                    val color = MaterialTheme.colorScheme.error
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(color),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(R.string.delete),
                            color = MaterialTheme.colorScheme.onError,
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight(510))
                        )
                        // Keeps the label 16dp away from the trailing edge.
                        Spacer(modifier = Modifier.width(16.dp))
                    }
                }
            },
            modifier = lifeModifier,
            enableDismissFromStartToEnd = false,
            enableDismissFromEndToStart = !item.isPending()) {

            // Ignores the id it receives and always selects the voicemail captured for this row.
            val selectCb = {id: String ->
                updateSelectedItem(selection, item)
            }

            // Every argument after modifier is positional, so their order must match
            // VoicemailItem's parameter list.
            VoicemailItem(modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
                .semantics(mergeDescendants = false) {
                    // Not merged into the row's node, so each item keeps its own description built
                    // from its index.
                    contentDescription = "voicemail list item $index"
                },
                selectable,
                playbackSpeed,
                item,
                cb,
                onSelect,
                onToggle,
                onSelectToggle,
                onDelete,
                selectCb,
                onSeek,
                onSeekDone
            )
        }
    }
}
