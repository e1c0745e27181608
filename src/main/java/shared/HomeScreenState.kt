package shared

import common.Contact

/** The home screen's state: the pinned contacts in their stored order, and the other contacts. */
data class HomeScreenState(
    val contacts: List<Contact> = emptyList(),
    val shortcuts: List<Contact> = emptyList(),
) {
    fun toUiState(): HomeScreenUiState = HomeScreenUiState(shortcuts = shortcuts, contacts = contacts)
}

/** What the home screen shows: the shortcuts, and the contacts that can still be pinned. */
data class HomeScreenUiState(
    val shortcuts: List<Contact>,
    val contacts: List<Contact>,
)
