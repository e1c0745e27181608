package com.evrevia.olelo.voicemail

import com.evrevia.olelo.voicemail.list.VoicemailFile
import common.ErrorInfoMapper
import common.VoicemailsScreenState

/**
 * The voicemail screen's state: the voicemails, the one opened (currentId) and its playback, the
 * selection for deletion, loading and an error to show.
 */
data class VoicemailsUiState(
    val voicemails: List<VoicemailFile> = emptyList(),
    val currentId: String? = null,
    val playbackState: PlaybackState = PlaybackState.Idle(),
    val isSelectionMode: Boolean = false,
    val selectedIds: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val error: ErrorInfoMapper? = null,
) {
    /** Where the open voicemail's player is, in milliseconds, and whether it plays on the speaker. */
    sealed class PlaybackState(val position: Int, val speaker: Boolean) {
        class Idle(position: Int = 0, speaker: Boolean = false) : PlaybackState(position, speaker)

        class Playing(position: Int, speaker: Boolean) : PlaybackState(position, speaker)

        class Paused(position: Int, speaker: Boolean) : PlaybackState(position, speaker)

        fun withSpeaker(speaker: Boolean): PlaybackState = when (this) {
            is Idle -> Idle(position, speaker)
            is Playing -> Playing(position, speaker)
            is Paused -> Paused(position, speaker)
        }

        fun withProgress(position: Int, speaker: Boolean): PlaybackState = when (this) {
            is Paused -> Paused(position, speaker)
            else -> Playing(position, speaker)
        }
    }

    fun toUiModel(): VoicemailsScreenState {
        val shown = voicemails
        return VoicemailsScreenState(
            voicemails = shown.sortedDescending(),
            currentId = currentId,
            playbackState = playbackState,
            isSelectionMode = isSelectionMode,
            selectedIds = selectedIds,
            isLoading = isLoading,
            isRefreshing = isLoading && voicemails.isNotEmpty(),
            count = shown.count { it.isNew },
            errorInfo = error,
        )
    }
}
