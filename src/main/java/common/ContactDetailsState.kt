/*
 * Holds the contact details screen's state and derives what the screen draws from it. The view
 * model keeps the raw contact, its calls and view flags, and toUiState turns them into display
 * values each time the screen needs them.
 */
package common

import app.UserCallLog

/** The contact details screen's state: the contact, its calls and which view is shown. */
data class ContactDetailsState(
    val featureEnabled: Boolean,
    val contact: Contact? = null,
    val callLogs: List<UserCallLog> = emptyList(),
    val selectedNumber: ContactNumber? = null,
    val editMode: Boolean? = null,
    val showingCallHistory: Boolean = false,
) {
    /**
     * With five call logs and history hidden, three are shown and hasMoreCalls is true. The
     * blocked flag needs at least one number and all of them blocked. A missing contact gives no
     * numbers and no favourite.
     */
    fun toUiState(): ContactDetailsUiState = ContactDetailsUiState(
        contact = contact,
        numbers = contact?.phoneNumbers.orEmpty(),
        selectedNumber = selectedNumber ?: contact?.phoneNumbers?.firstOrNull(),
        isFavorite = contact?.isFavorite?.value == true,
        isBlocked = contact?.phoneNumbers?.let { numbers -> numbers.isNotEmpty() && numbers.all { it.isBlocked } } == true,
        canBlock = featureEnabled,
        callLogs = if (showingCallHistory) callLogs else callLogs.take(RECENT_CALLS),
        hasMoreCalls = !showingCallHistory && callLogs.size > RECENT_CALLS,
        editMode = editMode,
    )

    private companion object {
        // How many calls show before the full history is opened.
        const val RECENT_CALLS = 3
    }
}

/** What the contact details screen shows. */
data class ContactDetailsUiState(
    val contact: Contact?,
    val numbers: List<ContactNumber>,
    val selectedNumber: ContactNumber?,
    val isFavorite: Boolean,
    val isBlocked: Boolean,
    val canBlock: Boolean,
    val callLogs: List<UserCallLog>,
    val hasMoreCalls: Boolean,
    val editMode: Boolean?,
)
