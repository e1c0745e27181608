/*
 * Shows one contact, chosen by id, with its call logs, and keeps that view current while the
 * screen is started. All state lives in one MutableStateFlow of ContactDetailsState, and the
 * screen reads it through a mapped uiState. onStart registers the view model as a contacts and
 * call-logs listener and loads data, and onStop unregisters it. Both listener callbacks and the
 * block and unblock actions reload through updateData. The edit action sets a flag that makes the
 * next load wait and force a fresh read of the contact.
 */
package com.evrevia.olelo.contacts.ui.details

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.CallLogsService
import com.evrevia.olelo.contacts.data.ContactsService
import com.evrevia.olelo.contacts.data.UserContactSource
import com.evrevia.olelo.main.AppScreenContextActionsState
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import common.Analytics
import app.UserCallLog as CallLog
import common.CallLogsListener
import o.CallManager
import common.Contact
import common.ContactDetailsState
import common.ContactDetailsUiState
import common.ContactNumber
import common.ContactsUpdateListener as ContactsListener
import common.FeatureFlagManager
import common.FlaggedValue
import app.core.Logger
import o.PhoneNumberFormatter
import common.ScreenSharedState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import common.ContactDetailsScreenViewModelFactory
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel

/**
 * ViewModel for the contact details screen.
 * Loads a contact by id and keeps the displayed data in sync while the screen is visible.
 */
@HiltViewModel(assistedFactory = ContactDetailsScreenViewModelFactory::class)
class ContactDetailsScreenViewModel @AssistedInject constructor(
    @Assisted private val contactId: Long,
    @ApplicationContext private val context: Context,
    private val contactsService: ContactsService,
    private val callLogsService: CallLogsService,
    private val callManager: CallManager,
    private val analytics: Analytics,
    private val phoneNumberFormatter: PhoneNumberFormatter,
    featureFlagManager: FeatureFlagManager,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState),
    ContactsListener,
    CallLogsListener {
    /**
     * Holds every piece of screen state; featureEnabled is read from the flag manager once, at
     * construction, and is not refreshed later.
     */
    private val stateFlow =
        MutableStateFlow(
            ContactDetailsState(
                featureEnabled = featureFlagManager.isEnabled(),
            ),
        )
    /**
     * The initial value is the mapped current state, so collectors get a value at once, before the
     * map runs.
     */
    val uiState: StateFlow<ContactDetailsUiState> =
        stateFlow
            .map { it.toUiState() }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), stateFlow.value.toUiState())

    // Set when editing starts; the next load waits briefly and forces a fresh read of the contact.
    private var editPending = false

    /**
     * Returns true when the action is handled here; false leaves it to other handlers.
     */
    override fun handleNavigationAction(action: AppScreenContextActionsState.NavigationAction): Boolean =
        when (action) {
            AppScreenContextActionsState.NavigationAction.BACK -> {
                navigateBack()
                true
            }

            // Sets editMode to true and arms editPending, so the next load waits and forces a
            // fresh read of the contact.
            AppScreenContextActionsState.NavigationAction.EDIT -> {
                analytics.trackAction("contact details", action = "edit")
                stateFlow.update { it.copy(editMode = true) }
                editPending = true
                true
            }

            else -> false
        }

    /**
     * Title and actions depend on the current state: with call history shown, the title is the
     * call-history string and the only action is BACK. Otherwise, a contact whose source is DEVICE
     * gets EDIT, and any other case, including no contact yet, gets no actions.
     */
    override val screenState: ScreenState get() {
        val isShowingCallHistory = isShowingCallHistory()
        val stateTitle = if (isShowingCallHistory) context.getString(R.string.call_history) else null
        val stateActions =
            when {
                isShowingCallHistory -> listOf(AppScreenContextActionsState.NavigationAction.BACK)
                stateFlow.value.contact?.source == UserContactSource.DEVICE -> listOf(AppScreenContextActionsState.NavigationAction.EDIT)
                else -> emptyList()
            }
        return ScreenState.Content(stateTitle, stateActions)
    }

    override val logTag: String get() = "[contactDetails]"

    /**
     * Listeners are added under the same tag string that onStop uses to remove them, so the two
     * strings must stay equal.
     */
    override fun onStart() {
        super.onStart()
        Analytics.trackScreen("contact details")
        contactsService.addListener("[contactDetails]", this)
        callLogsService.registerListener("[contactDetails]", this)
        updateData()
    }

    override fun onStop() {
        super.onStop()
        contactsService.removeListener("[contactDetails]")
        callLogsService.unregisterListener("[contactDetails]")
    }

    /**
     * Clears editPending before reloading, so a reload started here never forces an update. It
     * reloads only when no contact is held or the held one is not found in the new list by
     * equality.
     */
    override fun onContactsUpdated(contacts: List<Contact>) {
        editPending = false
        val contact = stateFlow.value.contact
        if (contact == null || contact !in contacts) {
            updateData()
        }
    }

    override fun onCallLogsUpdated(logs: List<CallLog>) {
        Logger.i("[contactDetails] onCallLogsUpdated")
        updateData()
    }

    private fun updateData() {
        viewModelScope.launch {
            // After an edit, wait briefly and then force a fresh load of the contact.
            if (editPending) delay(100.milliseconds)
            val contact = contactsService.getContactById(contactId, forcedRefresh = editPending)
            // A missing contact ends the screen with navigateUp and resets the flag so later loads
            // are not delayed.
            if (contact == null) {
                navigateUp()
                editPending = false
                return@launch
            }
            // The contact is published before call logs are fetched, so it can show without
            // waiting for them.
            stateFlow.update { it.copy(contact = contact) }
            updateContextActions()

            val contactCallLogs = callLogsService.getLogsByContactId(contactId)
            // The first log is taken as the last call. selectedNumber becomes the contact number
            // that isSameNumber matches to it, or null when none matches.
            val lastCallNumber = contactCallLogs.firstOrNull()?.number
            stateFlow.update {
                it.copy(
                    callLogs = contactCallLogs,
                    selectedNumber = contact.phoneNumbers.find { number ->
                        phoneNumberFormatter.isSameNumber(number.number, lastCallNumber.orEmpty())
                    },
                )
            }
            // Cleared only after the whole load finishes, so both the delay and the forced read
            // apply to this pass.
            editPending = false
        }
    }

    fun clearEditMode() {
        // Sets editMode to null rather than false.
        stateFlow.update { it.copy(editMode = null) }
    }

    /**
     * Leaves the call history view if it is currently shown.
     * @return true if the call history view was dismissed, or false if it was not shown.
     */
    fun tryDismissEdit(): Boolean {
        // Despite the name, this dismisses the call-history view; editMode is not touched.
        if (stateFlow.value.showingCallHistory) {
            stateFlow.update { it.copy(showingCallHistory = false) }
            updateContextActions()
            return true
        }
        return false
    }

    fun isShowingCallHistory(): Boolean = stateFlow.value.showingCallHistory

    /**
     * Back first closes call history, and leaves the screen only when call history was not shown.
     */
    fun navigateBack() {
        val hasRouteInStack = tryDismissEdit()
        if (!hasRouteInStack) navigateUp()
    }

    fun onBlockContact() {
        Logger.i("[contactDetails] onBlockContact")
        viewModelScope.launch {
            // The state is reloaded after the service call, so blocked status comes from the
            // service rather than being set locally.
            contactsService.blockContactById(contactId)
            updateData()
        }
    }

    fun onCallLogTap(callId: String) {
        Logger.i("[contactDetails] onCallLogTap($callId)")
        analytics.trackAction("contact details", action = "call log")
        navigateTo("call_history/$callId")
    }

    fun onDeleteContact() {
        Logger.i("[contactDetails] onDeleteContact")
        viewModelScope.launch {
            contactsService.delete(listOf(contactId))
            // Navigates up after the delete call returns, without checking its result.
            navigateUp()
        }
    }

    fun onDialTap(number: ContactNumber) {
        Logger.i("[contactDetails] onDialTap($number)")
        analytics.trackAction("contact details", action = "dial")
        callManager.dial(number.number, source = "contact details")
    }

    /**
     * After the service call, the favorite flag is written straight into state, marked
     * isPendingAndroidChanges. If no contact is loaded yet, the state stays unchanged.
     */
    fun onFavoriteTap(favorite: Boolean) {
        Logger.i("[contactDetails] onFavoriteTap($favorite)")
        analytics.trackAction("contact details", action = "favorite")
        viewModelScope.launch {
            contactsService.updateFavorite(contactId, favorite)
            // Pre-emptively update the UI state.
            stateFlow.update {
                it.copy(
                    contact = it.contact?.copy(
                        isFavorite = FlaggedValue(value = favorite, isPendingAndroidChanges = true)
                    ),
                )
            }
        }
    }

    fun onSeeAllTapped() {
        Logger.i("[contactDetails] onSeeAllTapped()")
        Analytics.trackAction("contact details", action = "see all")
        // Showing call history changes the title and actions that getScreenState returns.
        stateFlow.update { it.copy(showingCallHistory = true) }
        updateContextActions()
    }

    fun onUnblockContact() {
        Logger.i("[contactDetails] onUnblockContact")
        viewModelScope.launch {
            // Like onBlockContact, this reloads afterwards instead of editing the state itself.
            contactsService.unblockContactById(contactId)
            updateData()
        }
    }

    companion object
}
