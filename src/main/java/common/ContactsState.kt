package common

import com.evrevia.olelo.contacts.data.UserContactSource
import java.text.Collator

/** The contacts list screen's state: the stored contacts, the selection for deletion and dialogs. */
data class ContactsState(
    val contacts: List<Contact>,
    val collator: Collator,
    val loading: Boolean = true,
    val showDialog: Boolean? = null,
    val error: Long? = null,
    val selectionMode: Boolean = false,
    val selectedIds: Set<Long> = emptySet(),
) {
    fun toUiState(): ContactsUiState = ContactsUiState(
        items = contacts.map { contact ->
            ContactItem(
                id = contact.id,
                name = contact.displayName,
                displayName = contact.displayName,
                isPinned = contact.isFavorite.value,
                isSelected = contact.id in selectedIds,
                isFavoritable = contact.source == UserContactSource.DEVICE,
            )
        },
        collator = collator,
        loading = loading,
        showDialog = showDialog,
        errorId = error,
        selectionMode = selectionMode,
        selectedIds = selectedIds,
    )
}

/** What the contacts list shows. */
data class ContactsUiState(
    val items: List<ContactItem>,
    val collator: Collator,
    val loading: Boolean,
    val showDialog: Boolean?,
    val errorId: Long?,
    val selectionMode: Boolean,
    val selectedIds: Set<Long>,
) {
    /** Set once the user asked to add a contact; the screen then hands over to the device's editor. */
    val contactsPermissionGranted: Boolean? get() = showDialog
}

/** A row of the contacts list; query is the search text it matched, to highlight. */
data class ContactItem(
    val id: Long,
    val name: String,
    val displayName: String,
    val isPinned: Boolean,
    val isSelected: Boolean,
    val isFavoritable: Boolean,
    val query: String? = null,
)
