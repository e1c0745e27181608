/*
 * What the blocked-numbers list shows: its rows, and whether rows are being selected.
 */
package common

import com.evrevia.olelo.block.BlockedNumberItem

data class BlockedListUiState(
    val items: List<BlockedNumberItem>,
    val selectionMode: Boolean,
)
