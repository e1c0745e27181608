/*
 * Splits the contact list into pinned shortcuts and other contacts for the home screen, and lets
 * the user pin, unpin and dial. uiState combines stateFlow with contactsService.contacts and
 * orders shortcuts by the id strings from oleloPreferences.shortcutIds(). Each combine run also stores the
 * full contact list in the shortcuts field, which the add and delete handlers filter after passing
 * the new id set to oleloPreferences.setShortcutIds().
 */
package com.evrevia.olelo.home

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.contacts.data.ContactsService
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.linphone.settings.OleloPreferences
import app.core.AuthData
import o.CallManager
import common.Contact
import shared.HomeScreenState
import shared.HomeScreenTitleProvider
import shared.HomeScreenUiState
import common.ScreenSharedState
import java.util.concurrent.CopyOnWriteArrayList
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class HomeScreenViewModel @Inject constructor(
    private val authData: AuthData,
    private val homeScreenTitleProvider: HomeScreenTitleProvider,
    private val contactsService: ContactsService,
    private val oleloPreferences: OleloPreferences,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState) {
    override val logTag: String = "[home]"

    companion object

    private val contactsFlow = contactsService.contacts

    private val stateFlow = MutableStateFlow(HomeScreenState())

    /**
     * Holds every contact from the latest emission, not only pinned ones, and stays empty until
     * uiState has been collected at least once.
     */
    private var shortcuts: CopyOnWriteArrayList<Contact> = CopyOnWriteArrayList()

    /**
     * Stays active for 5000 ms after the last collector leaves; until combine first runs, the
     * value comes from an empty HomeScreenState.
     */
    val uiState: StateFlow<HomeScreenUiState> =
        stateFlow
            .combine(contactsFlow) { state, contacts ->
                this.shortcuts = CopyOnWriteArrayList(contacts) // copy for the shortcut updates
                // Ids that cannot be parsed are skipped here
                val shortcutIds = oleloPreferences.shortcutIds().mapNotNull { it.toLongOrNull() }

                // Sorts by position in the stored ids, so ids [7, 3] put contact 7 before contact
                // 3 whatever their order in contacts.
                val shortcuts =
                    contacts
                        .filter { shortcutIds.contains(it.id) }
                        .sortedWith { a, b ->
                            shortcutIds.indexOf(a.id) -
                                shortcutIds.indexOf(b.id)
                        }
                // Shadows the parameter so only unpinned contacts go into the state.
                val contacts = contacts.filter { !shortcutIds.contains(it.id) }

                state.copy(contacts = contacts, shortcuts = shortcuts).toUiState()
            }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), stateFlow.value.toUiState())

    override val screenState: ScreenState get() =
        ScreenState.TopBarState(homeScreenTitleProvider.getTitle(authData.userName))

    private fun getShortcutIds(): List<Long> =
        oleloPreferences
            .shortcutIds()
            .mapNotNull { if (it.isNotEmpty()) it.toLong() else null }

    /* Adds the contact to the shortcut list */
    fun onAddNewContactShortcut(contactId: Long) {
        viewModelScope.launch {
            // The new id goes last, so the contact shows as the last shortcut; ids missing from
            // the latest contact copy are dropped, including contactId itself if unknown.
            val newShortcutIds =
                getShortcutIds()
                    .plus(contactId)
                    // Filter out contacts that have been deleted/removed since the last update
                    .filter { shortcut ->
                        shortcuts.map { it.id }.contains(shortcut)
                    }

            oleloPreferences.setShortcutIds(newShortcutIds.map { it.toString() }.toSet())

            // Updating stateFlow also re-runs the combine in uiState, which rebuilds both lists
            // from oleloPreferences.shortcutIds().
            stateFlow.update { state ->
                state.copy(
                    shortcuts =
                        shortcuts
                            .filter { newShortcutIds.contains(it.id) }
                            .sortedWith { a, b ->
                                newShortcutIds.indexOf(a.id) -
                                    newShortcutIds.indexOf(b.id)
                            },
                    contacts = shortcuts.filter { !newShortcutIds.contains(it.id) },
                )
            }
        }
    }

    fun dialNumber(number: String) {
        CallManager.getInstance().dial(number, "home")
    }

    fun onDeleteShortcut(contactId: Long) {
        viewModelScope.launch {
            // Unlike adding, this keeps stored ids whose contacts are no longer present.
            val newShortcutIds =
                getShortcutIds().minus(contactId)

            oleloPreferences.setShortcutIds(newShortcutIds.map { it.toString() }.toSet())

            // The removed contact moves back into contacts, and the other shortcuts keep their
            // stored order.
            stateFlow.update { state ->
                state.copy(
                    shortcuts =
                        shortcuts
                            .filter { newShortcutIds.contains(it.id) }
                            .sortedWith { a, b ->
                                newShortcutIds.indexOf(a.id) -
                                    newShortcutIds.indexOf(b.id)
                            },
                    contacts = shortcuts.filter { !newShortcutIds.contains(it.id) },
                )
            }
        }
    }
}
