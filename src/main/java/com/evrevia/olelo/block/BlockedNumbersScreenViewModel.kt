/*
 * Keeps the state of the blocked-callers screen and turns user actions into changes to it. The
 * private mutable flow is the single source: uiState is mapped from it, and updateContextActions follows
 * every change so the shared top bar is rebuilt from screenState. Blocking, unblocking and
 * resuming go through the registry in viewModelScope coroutines and end in updateData, which
 * reloads the list and leaves selection mode.
 */
package com.evrevia.olelo.block

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.main.AppScreenContextActionsState
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import common.Analytics
import common.BlockedListState
import common.BlockedListUiState
import app.core.Logger
import o.PhoneNumberFormatter
import common.ScreenSharedState
import common.SelectableNumber
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class BlockedNumbersScreenViewModel @Inject constructor(
    sharedState: ScreenSharedState,
    private val displayNameResolver: DisplayNameResolver,
    private val phoneNumberFormatter: PhoneNumberFormatter,
    private val blockedCallersRegistry: BlockedCallersRegistry,
) : BaseViewModel(sharedState) {

    override val logTag = "[blockedNumbers]"

    private val mutableState = MutableStateFlow(BlockedListState())

    /**
     * Started eagerly and seeded with the mapped initial state, so value is readable before any
     * collector subscribes.
     */
    val uiState: StateFlow<BlockedListUiState> = mutableState
        .map { it.toUiState() }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            mutableState.value.toUiState(),
        )

    /**
     * Reloads on every resume, so registry changes made elsewhere appear when the screen returns;
     * this also drops any selection in progress.
     */
    override fun onStart() {
        super.onStart()
        updateData()
        Analytics.logScreenView("call blocking list")
    }

    /**
     * In selection mode this yields an empty title and CANCEL, otherwise a null title and BACK,
     * plus at most one action.
     */
    override val screenState: ScreenState get() {
        val selectionMode = uiState.value.selectionMode
        val anySelected = uiState.value.items.any { it.selected }
        val isListEmpty = uiState.value.items.isEmpty()

        return ScreenState.DefaultContextActions(
            if (selectionMode) "" else null,
            if (selectionMode) {
                AppScreenContextActionsState.NavigationAction.CANCEL
            } else {
                AppScreenContextActionsState.NavigationAction.BACK
            },
            if (isListEmpty) {
                emptyList()
            } else {
                // Example: outside selection mode gives EDIT; in selection mode with one item
                // checked gives DESELECT_ALL, and with none checked gives SELECT_ALL. An empty
                // list shows no action.
                listOf(
                    when {
                        !selectionMode -> AppScreenContextActionsState.NavigationAction.EDIT
                        anySelected -> AppScreenContextActionsState.NavigationAction.DESELECT_ALL
                        else -> AppScreenContextActionsState.NavigationAction.SELECT_ALL
                    },
                )
            },
        )
    }

    /**
     * Returns true for the four actions it consumes and false for any other, such as BACK, leaving
     * that action to the caller.
     */
    override fun handleNavigationAction(action: AppScreenContextActionsState.NavigationAction): Boolean {
        return when (action) {
            AppScreenContextActionsState.NavigationAction.EDIT -> {
                Analytics.logEvent("call blocking list", action = "edit")
                // Entering selection mode always starts from an empty selection.
                mutableState.update {
                    it.copy(
                        selectedNumbers = emptyList(),
                        selectionMode = true,
                    )
                }
                updateContextActions()
                true
            }

            AppScreenContextActionsState.NavigationAction.CANCEL -> {
                Analytics.logEvent("call blocking list", action = "cancel")
                mutableState.update {
                    it.copy(
                        selectedNumbers = emptyList(),
                        selectionMode = false,
                    )
                }
                updateContextActions()
                true
            }

            AppScreenContextActionsState.NavigationAction.SELECT_ALL -> {
                Analytics.logEvent("call blocking list", action = "select all")
                mutableState.update {
                    // Takes numbers from the loaded entries, which updateData has replaced with
                    // their formatted form, so the selection holds formatted strings.
                    it.copy(
                        selectedNumbers = it.numbers.map { n -> n.entry.number },
                        selectionMode = true,
                    )
                }
                updateContextActions()
                true
            }

            AppScreenContextActionsState.NavigationAction.DESELECT_ALL -> {
                Analytics.logEvent("call blocking list", action = "deselect all")
                mutableState.update {
                    // Stays in selection mode after clearing, so the bar then offers SELECT_ALL
                    // rather than EDIT.
                    it.copy(selectedNumbers = emptyList(), selectionMode = true)
                }
                updateContextActions()
                true
            }

            else -> false
        }
    }

    /**
     * The call returns before the add finishes; updateData then starts its own coroutine to
     * reload.
     */
    fun blockNumber(number: String) {
        Logger.i("$logTag blocking $number")
        viewModelScope.launch {
            blockedCallersRegistry.add(number)
            updateData()
        }
    }

    fun setNumberSelected(number: String, isSelected: Boolean) {
        Logger.i("$logTag blocked-number [$number] selection toggled to $isSelected")
        // Copying into a set means selecting an already selected number, or deselecting an absent
        // one, changes nothing.
        val mutableSelectedNumbers = mutableState.value.selectedNumbers.toMutableSet()
        if (isSelected) {
            Analytics.logEvent(
                "call blocking list",
                action = "select",
            )
            mutableSelectedNumbers.add(number)
        } else {
            Analytics.logEvent(
                "call blocking list",
                action = "deselect",
            )
            mutableSelectedNumbers.remove(number)
        }
        // Any toggle turns selection mode on, even when it clears the last selected number.
        mutableState.update { it.copy(selectedNumbers = mutableSelectedNumbers.toList(), selectionMode = true) }
        updateContextActions()
    }

    fun unblockNumbers(numbers: List<String>) {
        Logger.i("$logTag unblocking $numbers")
        viewModelScope.launch {
            // Removals run one after another in one coroutine, and the list is reloaded once after
            // the last.
            numbers.forEach { number -> blockedCallersRegistry.remove(number) }
            updateData()
        }
    }

    // Reloads the blocked list, resolving display names, and leaves selection mode.
    private fun updateData() {
        viewModelScope.launch {
            // Replaces the whole list, so removed entries disappear and the selection is reset
            // rather than carried over.
            val blockedNumbers = blockedCallersRegistry.getActive()
            mutableState.update {
                it.copy(
                    numbers = blockedNumbers.map { blockEntry ->
                        val formattedNumber = phoneNumberFormatter.format(blockEntry.number)
                        // The name is looked up from the raw registry number, while the stored
                        // entry keeps only the formatted number used for display and selection.
                        SelectableNumber(
                            displayName = displayNameResolver.resolve(blockEntry.number),
                            entry = blockEntry.copy(
                                number = formattedNumber
                            ),
                        )
                    },
                    selectedNumbers = emptyList(),
                    selectionMode = false,
                )
            }
            updateContextActions()
        }
    }

    companion object
}
