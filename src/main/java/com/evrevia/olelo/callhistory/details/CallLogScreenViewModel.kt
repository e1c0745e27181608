/*
 * Drives a call-details screen for one call id. When the screen starts it loads the call log
 * entry, its blocked and spam status and a contact thumbnail, then applies user actions such as
 * rating, blocking, marking not spam, deleting the transcript and sharing. All mutable data lives
 * in one private MutableStateFlow of CallLogScreenState, and every handler writes a new copy into
 * it. The public uiState mirrors that flow through each state's uiState projection. Service work
 * runs in viewModelScope coroutines, and handlers that change blocking, spam or the options menu
 * then call updateContextActions so the screen's actions follow the new state.
 */
package com.evrevia.olelo.callhistory.details

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.callhistory.CallLogsService
import com.evrevia.olelo.main.AppScreenContextActionsState
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import common.Analytics
import o.CallLogScreenState
import o.CallManager
import common.FeatureFlagManager
import app.core.Logger
import common.ScreenSharedState
import common.CallLogScreenViewModelFactory
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel(assistedFactory = CallLogScreenViewModelFactory::class)
class CallLogScreenViewModel @AssistedInject constructor(
    @Assisted private val callId: String,
    private val callLogsService: CallLogsService,
    private val oleloPreferences: org.linphone.settings.OleloPreferences,
    private val analytics: Analytics,
    featureFlagManager: FeatureFlagManager,
    sharedState: ScreenSharedState
) : BaseViewModel(sharedState) {
    override val screenState: ScreenState
        get() = ScreenState.CallDetails

    override val logTag: String
        get() = "[callDetails]"

    companion object

    /**
     * The not-spam flag is read once from the feature flag manager at construction, so an open
     * screen keeps that value.
     */
    private val stateFlow = MutableStateFlow(
        CallLogScreenState(
            isNotSpamAllowed = featureFlagManager.isMarkNotSpamEnabled()
        )
    )
    /**
     * The initial value is the projection of the starting state, so uiState.value is defined
     * before any collector subscribes; WhileSubscribed runs the mapping only while collectors
     * exist.
     */
    val uiState: StateFlow<CallLogScreenUiState> = stateFlow
        .map { it.uiState }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            stateFlow.value.uiState
        )

    override fun onStart() {
        super.onStart()
        // Loading is set before the coroutine starts, so the first state seen after onStart
        // already shows loading.
        stateFlow.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            // A missing entry yields null; the thumbnail lookup then gets an empty number and
            // isSpamChecked becomes false.
            val callLog = callLogsService.getByCallId(callId)
            val oleloRating = oleloPreferences.ratingValue()
            stateFlow.update {
                it.copy(
                    isLoading = false,
                    callLog = callLog,
                    rating = oleloRating,
                    uri = callLogsService.getContactThumbnail(callLog?.number ?: "", false),
                    isBlocked = callLogsService.isNumberBlocked(callLog),
                    isSpamChecked = (callLog != null) && callLog.isSpam
                )
            }
            // Runs after the loaded state is stored, so context actions see the blocked and spam
            // values just read.
            updateContextActions()
        }
    }

    /**
     * Only MORE is consumed here, opening the options menu; returning false for any other action
     * leaves it to the caller.
     */
    override fun handleNavigationAction(action: AppScreenContextActionsState.NavigationAction): Boolean {
        return when (action) {
            AppScreenContextActionsState.NavigationAction.MORE -> {
                onMoreOptions()
                true
            }

            else -> false
        }
    }

    fun onCallRated(rating: Int) {
        Logger.i("$logTag onCallRated($rating)")
        analytics.logEvent("history call details", message = "rate call")

        // Compares with the stored entry's rating. For example, tapping 4 when the entry already
        // holds 4 logs and returns without closing the menu or calling the service. With no entry,
        // oldRating is null, never equals an Int, and the update proceeds.
        val oldRating = stateFlow.value.callLog?.rating
        if (oldRating == rating) {
            Logger.i("$logTag call rating is the same as old one. not doing anything")
            return
        }

        stateFlow.update { it.copy(isMoreOptionsOpen = false) }
        viewModelScope.launch {
            callLogsService.updateCallRating(callId, rating)
            // Re-reads the whole entry after the write, so the shown rating comes from the service
            // rather than the argument.
            stateFlow.update { it.copy(callLog = callLogsService.getByCallId(callId)) }
        }
    }

    fun onCallTapped() {
        Logger.i("$logTag onCallTapped")
        // The number comes from the UI projection; nothing is dialed when it is null.
        uiState.value.phoneNumber?.let { numberToCall ->
            CallManager.getInstance().startCall(numberToCall, "history call details")
        }
    }

    fun onCallerBlocked() {
        Logger.i("$logTag onCallerBlocked")
        viewModelScope.launch {
            // The number is taken from the current state; with no loaded entry no number is sent
            // to the service, but isBlocked still becomes true.
            stateFlow.update { state ->
                state.callLog?.number?.let { callLogsService.blockNumber(it) }
                state.copy(isBlocked = true)
            }
            updateContextActions()
        }
    }

    fun onCallerUnblocked() {
        Logger.i("$logTag onCallerUnblocked")
        viewModelScope.launch {
            // Mirrors onCallerBlocked; isBlocked becomes false even when there is no number to
            // unblock.
            stateFlow.update { state ->
                state.callLog?.number?.let { callLogsService.unblockNumber(it) }
                state.copy(isBlocked = false)
            }
            updateContextActions()
        }
    }

    fun onDeleteTranscript() {
        Logger.i("$logTag onDeleteTranscript")
        analytics.logEvent("history call details", message = "delete transcript")
        stateFlow.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            callLogsService.deleteCallTranscript(callId)
        }
        // Clears the current entry's transcript in place and stores a copy of the entry, with
        // isDeleting reset and the menu closed. This runs right after the launch rather than after
        // deleteCallTranscript returns.
        stateFlow.update { uiState ->
            uiState.callLog?.captions?.clear()
            uiState.copy(
                callLog = uiState.callLog?.copy(),
                isDeleting = false,
                isMoreOptionsOpen = false
            )
        }
    }

    fun onMarkNotSpam() {
        Logger.i("$logTag onMarkNotSpam")
        viewModelScope.launch {
            // Uses the number from the current state; isSpamChecked becomes false whether or not a
            // number was present.
            stateFlow.update { state ->
                state.callLog?.number?.let { callLogsService.markNumberAsNotSpam(it) }
                state.copy(isSpamChecked = false)
            }
            updateContextActions()
        }
    }

    fun onMoreOptionsDismissed() {
        Logger.i("$logTag onMoreOptionsDismissed")

        stateFlow.update { it.copy(isMoreOptionsOpen = false) }
    }

    fun onMoreOptions() {
        Logger.i("$logTag onMoreOptions")
        analytics.logEvent("history call details", message = "popup triple dot")

        // Opening the menu also refreshes context actions, which onMoreOptionsDismissed does not
        // do.
        stateFlow.update { it.copy(isMoreOptionsOpen = true) }
        updateContextActions()
    }


    fun onShareTranscript(screenshots: List<Bitmap>?, shareType: CallLogScreenUiState.Companion.ShareType) {

        Logger.i("$logTag onShareTranscript(${shareType.name})")
        analytics.logEvent("history call details", message = "share ${shareType.name.lowercase()}")
        // isSharing is set and the menu closed before the coroutine, and isSharing is cleared only
        // after the chosen share launcher returns.
        stateFlow.update { it.copy(isSharing = true, isMoreOptionsOpen = false) }
        viewModelScope.launch {
            when (shareType) {
                // PDF and IMAGE use the screenshots and do nothing when the list is null; TEXT
                // needs only the call id.
                CallLogScreenUiState.Companion.ShareType.PDF ->
                    screenshots?.let { callLogsService.launchSharePdfIntent(screenshots) }


                CallLogScreenUiState.Companion.ShareType.TEXT ->
                     callLogsService.launchShareTextIntent(callId)

                CallLogScreenUiState.Companion.ShareType.IMAGE ->
                    screenshots?.let { callLogsService.launchShareImageIntent(screenshots) }

            }
            stateFlow.update { it.copy(isSharing = false) }
        }
    }
}
