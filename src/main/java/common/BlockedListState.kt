/*
 * The blocked-numbers screen's state: the blocked numbers, the numbers selected, and whether the
 * screen is in selection mode. toUiState gives the rows the list draws.
 */
package common

import com.evrevia.olelo.block.BlockedNumberItem
import java.util.Optional

data class BlockedListState(
    val numbers: List<SelectableNumber> = emptyList(),
    val selectedNumbers: List<String> = emptyList(),
    val selectionMode: Boolean = false,
) {
    /** A row carries a name only when the number is a contact's (or one of the app's known names). */
    fun toUiState() = BlockedListUiState(
        items = numbers.map {
            BlockedNumberItem(
                number = it.entry.number,
                name = if (it.displayName.isContact) Optional.of(it.displayName.displayName) else Optional.empty(),
                selected = it.entry.number in selectedNumbers,
            )
        },
        selectionMode = selectionMode,
    )
}
