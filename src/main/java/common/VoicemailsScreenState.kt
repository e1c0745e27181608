package common

import com.evrevia.olelo.voicemail.VoicemailsUiState
import com.evrevia.olelo.voicemail.list.VoicemailFile

/** What the voicemail screen shows: newest first; count is how many are new. */
data class VoicemailsScreenState(
    val voicemails: List<VoicemailFile>,
    val currentId: String?,
    val playbackState: VoicemailsUiState.PlaybackState,
    val isSelectionMode: Boolean,
    val selectedIds: Set<String>,
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    val count: Int,
    val errorInfo: ErrorInfoMapper?,
)
