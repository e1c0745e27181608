/*
 * Holds the state of the contacts list screen: the contact list, a selection of device contacts, a
 * dialog flag, a loading flag and an error. Contacts stream in from the service's flow into a
 * private state flow, and that flow is mapped into the public UI state. The toolbar is rebuilt
 * from that UI state each time screenState is read, so every change to the selection calls
 * invalidateScreenState afterwards. Tapping ADD sets a reload flag, and the next onShow uses it to
 * refresh the contacts once.
 */
package com.evrevia.olelo.contacts.ui.list

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.contacts.data.ContactsService
import com.evrevia.olelo.contacts.data.UserContactSource
import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import common.Analytics
import common.ContactsState
import common.ContactsUiState
import app.core.Logger
import common.ScreenSharedState
import java.text.Collator
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

@HiltViewModel
class ContactsScreenViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contactsService: ContactsService,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState) {
    /**
     * Set by the ADD action and cleared only after refreshContacts has returned inside
     * reloadContacts, so each onShow reloads until one refresh completes.
     */
    private var needsReload: Boolean = false

    override val logTag: String
        get() = "[contacts]"

    private val contacts = contactsService.contacts

    /**
     * Starts with no contacts. Collator.getInstance() takes the default locale at the moment the
     * view model is built.
     */
    private val state: MutableStateFlow<ContactsState> =
        MutableStateFlow(
            ContactsState(contacts = emptyList(), collator = Collator.getInstance()),
        )

    /**
     * WhileSubscribed(5000) keeps the mapping running for five seconds after the last collector
     * leaves. While nothing collects, uiState.value keeps the last value it mapped.
     */
    val uiState: StateFlow<ContactsUiState> =
        state
            .map { it.toUiState() }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), state.value.toUiState())

    init {
        viewModelScope.launch {
            // Each emission replaces the list and clears loading, so this is also how loading ends
            // after a delete.
            contacts.collectLatest { contacts ->
                state.update { it.copy(contacts = contacts, loading = false) }
            }
        }
    }

    /**
     * Example: in selection mode with two ids selected, this gives CANCEL on the left,
     * DESELECT_ALL on the right and an empty title. Outside selection mode with READ_CONTACTS
     * granted, it gives MENU and ADD with a null title.
     */
    override val screenState: ScreenState
        get() {
            val isSelectionMode = uiState.value.selectionMode
            val hasEmptySelection = uiState.value.selectedIds.isEmpty()

            val leftAction =
                if (isSelectionMode) {
                    NavigationAction.CANCEL
                } else {
                    NavigationAction.MENU
                }

            // The permission is only checked outside of selection mode.
            val rightActions =
                if (!isSelectionMode &&
                    context.checkSelfPermission(
                        Manifest.permission.READ_CONTACTS,
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    listOf(NavigationAction.ADD)
                } else if (!isSelectionMode) {
                    emptyList()
                } else if (!hasEmptySelection) {
                    listOf(NavigationAction.DESELECT_ALL)
                } else {
                    listOf(NavigationAction.SELECT_ALL)
                }
            return ScreenState.WithActions(
                if (isSelectionMode) "" else null,
                leftAction,
                rightActions,
            )
        }

    /**
     * Returns true only for the four actions it handles, and false for any other.
     */
    override fun handleNavigationAction(action: NavigationAction): Boolean =
        when (action) {
            NavigationAction.ADD -> {
                Analytics.buttonPress(
                    screen = "contacts",
                    text = "add",
                )
                // Flags the reload because the dialog can lead away from the screen and back, and
                // onShow then picks up new contacts.
                state.update { it.copy(showDialog = true) }
                needsReload = true
                true
            }
            NavigationAction.CANCEL -> {
                Analytics.buttonPress(
                    screen = "contacts",
                    text = "cancel",
                )
                cancelSelection()
                true
            }
            NavigationAction.SELECT_ALL -> {
                Analytics.buttonPress(
                    screen = "contacts",
                    text = "select all",
                )
                selectAll()
                true
            }
            NavigationAction.DESELECT_ALL -> {
                Analytics.buttonPress(
                    screen = "contacts",
                    text = "deselect all",
                )
                deselectAll()
                true
            }
            else -> false
        }

    override fun onStart() {
        super.onStart()
        Analytics.screenShown(screen = "contacts")
        if (needsReload) {
            reloadContacts()
        }
    }

    fun resetDialog() {
        // Sets showDialog to null rather than false, so it can hold three values: true, false and
        // null.
        state.update { it.copy(showDialog = null) }
    }

    /**
     * errorId is only logged, and any current error is cleared whatever its id.
     */
    fun acknowledgeError(errorId: Long) {
        Logger.i("[contacts] did acknowledge error with id=$errorId")
        state.update { current ->
            current.copy(error = null)
        }
    }

    fun onContactsPermissionsUpdated(
        readGranted: Boolean,
        writeGranted: Boolean,
    ) {
        // Only a granted read permission starts a refresh, which also leaves selection mode.
        viewModelScope.launch {
            if (readGranted) {
                refresh()
            }
        }
    }

    fun onDeleteItems(ids: List<Long>) {
        Logger.i("[contacts] Preparing to delete contacts with ids: $ids")

        // Loading stays true until the contacts flow emits again or a reload finishes. The delete
        // runs on its own, and the selection is cancelled at once without waiting for it.
        state.update { it.copy(loading = true) }

        viewModelScope.launch {
            contactsService.delete(ids)
        }

        cancelSelection()
    }

    fun deselectAll() {
        Logger.i("[contacts] on deselect all")

        state.update { it.copy(selectedIds = setOf()) }
        updateContextActions()
    }

    fun toggleSelection(
        itemId: Long,
        selected: Boolean,
    ) {
        Logger.i("[contacts] contact [$itemId] selection toggled to $selected")

        // Only contacts whose source is DEVICE can be added or removed. An unknown id gives a null
        // contact, so isDevice is false and the set stays as it was, but selection mode is still
        // switched on. Example: toggling id 7, a DEVICE contact, to true with {3} already selected
        // gives {3, 7}.
        state.update { current ->
            val contact = current.contacts.find { it.id == itemId }
            val isDevice = contact?.source == UserContactSource.DEVICE

            val selectedIds = current.selectedIds.toMutableSet()
            if (isDevice) {
                if (selected) {
                    Analytics.buttonPress(screen = "contacts", text = "select")
                    selectedIds.add(itemId)
                } else {
                    Analytics.buttonPress(screen = "contacts", text = "deselect")
                    selectedIds.remove(itemId)
                }
            }

            current.copy(selectionMode = true, selectedIds = selectedIds)
        }

        updateContextActions()
    }

    fun openContactDetails(contactId: Long) {
        Analytics.buttonPress(screen = "contacts", text = "contact details")
        navigateTo("contacts/$contactId")
    }

    fun refresh() {
        Logger.i("[contacts] refresh requested")

        // The reload runs in a coroutine, so the selection is cancelled before the contacts come
        // back.
        reloadContacts()
        cancelSelection()
    }

    fun selectAll() {
        Logger.i("[contacts] on select all")

        // Replaces the selection with every DEVICE contact's id, so other sources are never
        // selected.
        state.update { current ->
            current.copy(
                selectedIds =
                    current
                        .contacts
                        .filter { it.source == UserContactSource.DEVICE }
                        .map { it.id }
                        .toSet(),
            )
        }
        updateContextActions()
    }

    fun cancelSelection() {
        // Returning early skips the log line and the extra screen-state rebuild when nothing would
        // change.
        if (!state.value.selectionMode) return

        Logger.i("[contacts] selection mode canceled")

        state.update { it.copy(selectionMode = false, selectedIds = setOf()) }
        updateContextActions()
    }

    fun reloadContacts() {
        state.update { current -> current.copy(loading = true) }

        viewModelScope.launch {
            // needsReload is cleared only after this suspending call has returned.
            contactsService.refreshContacts()
            needsReload = false

            // Loading stays true for 50 ms after the refresh before it is cleared. The contacts
            // collector may clear it sooner when the new list arrives.
            delay(50.milliseconds)
            state.update { it.copy(loading = false) }
        }
    }

    companion object
}
