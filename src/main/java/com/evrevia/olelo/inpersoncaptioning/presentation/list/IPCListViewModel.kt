/*
 * Merges the repository's captions with the user's selected ids into adapter items flagged as
 * selected, and keeps a screen-mode state in step with both. The merged flow switches the mode to
 * NO_CAPTIONS when the list is empty and back to VIEW when captions return. Selection methods edit
 * selectedIds, then set the mode to offer select-all or deselect-all.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.CaptionsRepository
import app.core.IpcListViewState as ViewState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class IPCListViewModel(
    private val captionsRepository: CaptionsRepository,
) : ViewModel() {
    private val selectedIds = MutableStateFlow<List<Long>>(emptyList())

    private val viewState = MutableStateFlow(ViewState.VIEW)
    val viewStateFlow = viewState.asStateFlow()

    /**
     * Upstream runs only while collected, plus five seconds after the last collector leaves, so
     * the mode updates below happen only then.
     */
    val transcriptions: StateFlow<List<TranscriptionAdapter.TranscriptionItem>> =
        selectedIds.combine(captionsRepository.getTranscriptionsFlow()) { selected, captions ->
            selected to captions
        }.map { (selected, captions) ->
            // The screen state follows whether any captions exist
            if (captions.isEmpty()) {
                viewState.update { ViewState.NO_CAPTIONS }
            } else {
                // Edit modes survive new captions; only NO_CAPTIONS is cleared.
                viewState.update { if (it == ViewState.NO_CAPTIONS) ViewState.VIEW else it }
            }
            captions.map { caption ->
                TranscriptionAdapter.TranscriptionItem(
                    caption.id,
                    caption.text,
                    caption.createdAt,
                    selected.contains(caption.id),
                )
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun deleteTranscriptions() {
        viewModelScope.launch {
            captionsRepository.deleteTranscriptions(selectedIds.value)
        }
        // The mode resets at once, without waiting for the launched delete.
        viewState.update { ViewState.VIEW }
    }

    fun clearSelection() {
        selectedIds.update { emptyList() }
        viewState.update { ViewState.EDIT_SELECT_ALL }
    }

    fun toggleSelection(transcription: TranscriptionAdapter.TranscriptionItem) {
        val currentList = selectedIds.value.toMutableSet()
        // Toggles by the item's own isSelected flag.
        if (!transcription.isSelected) {
            currentList.add(transcription.id)
        } else {
            currentList.remove(transcription.id)
        }
        selectedIds.update { currentList.toList() }
        viewState.update {
            // Checks the new set directly, since the merged items may not reflect it yet. Example:
            // with 3 items, 2 selected, adding the third gives EDIT_DESELECT_ALL. An empty list
            // also gives EDIT_DESELECT_ALL.
            if (transcriptions.value.all { currentList.contains(it.id) }) {
                ViewState.EDIT_DESELECT_ALL
            } else {
                ViewState.EDIT_SELECT_ALL
            }
        }
    }

    fun selectAll() {
        // Takes ids from the last emitted items only.
        selectedIds.update { transcriptions.value.map { it.id } }
        viewState.update { ViewState.EDIT_DESELECT_ALL }
    }

    fun setEditMode(isEditing: Boolean) {
        viewState.update { if (isEditing) ViewState.EDIT_SELECT_ALL else ViewState.VIEW }
        if (!isEditing) selectedIds.update { emptyList() }
    }
}
