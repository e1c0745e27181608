/*
 * Drives a voicemail list screen by keeping a private VoicemailsUiState in a MutableStateFlow and
 * publishing it as a StateFlow, after converting it with toUiModel. reloadVoicemails fetches the
 * list from VoicemailsService and writes it into state. Taps, selection and deletion then act on
 * that list. Audio players are created lazily, one per voicemail id, and held in a map. Their
 * PlaybackListener callbacks write playback state for whichever item is current. Every change that
 * affects getContextActions is followed by a call to updateContextActions.
 */
package com.evrevia.olelo.voicemail

import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import com.evrevia.olelo.R
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.main.AppScreenContextActionsState
import com.evrevia.olelo.main.AppScreenType
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import com.evrevia.olelo.voicemail.list.VoicemailAudioFilePlayer
import com.evrevia.olelo.voicemail.list.VoicemailFile
import common.Analytics
import common.AudioPlayerFactory
import o.CallManager
import common.ErrorInfoMapper
import common.InAppBadgeHolder
import app.core.Logger
import common.ScreenSharedState
import common.VoicemailsScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.linphone.settings.OleloPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class VoicemailsScreenViewModel @Inject constructor(
    private val voicemailsService: VoicemailsService,
    private val audioPlayerFactory: AudioPlayerFactory,
    private val callManager: CallManager,
    private val inAppBadgeHolder: InAppBadgeHolder,
    private val oleloPreferences: OleloPreferences,
    sharedState: ScreenSharedState
) : BaseViewModel(sharedState), VoicemailAudioFilePlayer.PlaybackListener {
    private val mutableUiState = MutableStateFlow(VoicemailsUiState())
    /**
     * Players are keyed by voicemail id. The key is nullable because lookups also pass currentId,
     * which is null when no item is open. Entries are removed when an item is left, deleted or
     * finishes playing.
     */
    private val audioPlayers = mutableMapOf<String?, VoicemailAudioFilePlayer>()

    override val logTag: String
        get() = "[voicemail]"
    /**
     * Sharing starts eagerly and has an initial value, so uiState.value can be read at once, as
     * getContextActions does.
     */
    val uiState: StateFlow<VoicemailsScreenState> =
        mutableUiState
            .map { state ->
                state.toUiModel()
            }
            .stateIn(this.viewModelScope, SharingStarted.Eagerly,
            mutableUiState.value.toUiModel())

    fun refresh() {
        Logger.info("$logTag refresh requested")
        // Passing true asks the service for a forced fetch rather than the default reload used
        // elsewhere.
        reloadVoicemails(true)
        cancelSelection()
    }

    fun enterSelectionMode() {
        Logger.info("$logTag selection mode activated")
        // Every player is stopped and dropped, so no audio keeps running while items are being
        // selected. The open item is also closed, and playback is reset to Idle.
        mutableUiState.update { state ->
            audioPlayers.entries.forEach { e-> e.value.stop() }
            audioPlayers.clear()
            state.copy(isSelectionMode = true, currentId = null, playbackState = VoicemailsUiState.PlaybackState.Idle())
        }
        updateContextActions()
    }

    fun cancelSelection() {
        Logger.info("$logTag selection mode canceled")
        mutableUiState.update { it.copy(isSelectionMode = false, selectedIds = emptySet()) }
        updateContextActions()
    }

    fun selectAll() {
        Logger.info("$logTag on select all")
        mutableUiState.update { it.copy(selectedIds = it.voicemails.map { v -> v.id }.toSet()) }
        updateContextActions()
    }

    fun deselectAll() {
        Logger.info("$logTag on deselect all")
        mutableUiState.update { it.copy(selectedIds = emptySet()) }
        updateContextActions()
    }

    fun deleteVoicemails(ids: List<String>) {
        Logger.info("$logTag Preparing to delete voicemails with ids: $ids")

        // Players are stopped before the list is filtered. getOrCreatePlayer only finds ids still
        // in the list, so filtering first would leave these players running.
        ids.forEach { id ->
            getOrCreatePlayer(id)?.stop()
            audioPlayers.remove(id)
        }
        // The items leave the list at once, before the service call completes.
        mutableUiState.update { state ->
            state.copy(voicemails = state.voicemails.filterNot { ids.contains(it.id) })
        }
        viewModelScope.launch {
            val result = voicemailsService.deleteVoicemails(ids)
            // Only a FAILED state shows an error. The list is reloaded in every case so it matches
            // what the service still holds.
            if (result == WorkInfo.State.FAILED) {
                mutableUiState.update {
                    it.copy(error = ErrorInfoMapper.fromStringResource(R.string.delete_operation_failed))
                }
            }
            reloadVoicemails()
        }
        // Runs synchronously, so selection ends before the launched delete finishes.
        cancelSelection()
    }

    fun callVoicemail(id: String) {
        Logger.warn("$logTag [$id] tapped")
        Analytics.event("voicemail", null, "call")
        // Only a player that already exists is stopped; none is created here.
        val player = getOrCreatePlayer(id)
        player?.stop()
        val voicemail = findVoicemail(id)

        // An id that is not in the list places no call.
        if (voicemail != null) {
            callManager.call(voicemail.phoneNumber, "voicemail")
        }
    }

    fun onItemTap(id: String) {
        Logger.info("$logTag [$id] tapped")
        Analytics.event("voicemail", null, "voicemail")
        // Tapping a different item opens it. Tapping the open item again closes it.
        mutableUiState.value.let { oldState ->
            if (oldState.currentId != id) {
                val voicemail = findVoicemail(id)
                // The previous player is stopped and discarded. Its speaker output is carried into
                // playbackState, so the output choice persists across items. Without a player, the
                // old speaker flag is kept.
                mutableUiState.update { state ->
                    val currentPlayer = getOrCreatePlayer(state.currentId)
                    currentPlayer?.stop()
                    audioPlayers.remove(state.currentId)
                    state.copy(currentId = id, playbackState = state.playbackState.withSpeaker(
                        speaker = currentPlayer?.isSpeakerOutput() ?: state.playbackState.speaker))
                }

                // The download runs only for items not yet stored locally. On success the list is
                // reloaded so the item's new state shows.
                if (voicemail != null && !voicemail.isDownloaded) {
                    viewModelScope.launch {
                        when(voicemailsService.getVoicemail(id)) {
                            is ApiResult.Failure -> mutableUiState.update {
                                it.copy(error = ErrorInfoMapper.fromStringResource(R.string.get_voicemail_failed))
                            }
                            is ApiResult.Success -> {
                                reloadVoicemails()
                            }
                        }
                    }
                }
                // Called for every newly opened item, whether or not it needed downloading.
                voicemailsService.dismissNotification(id)
            } else {
                // The player is stopped but stays in audioPlayers, so reopening the item and
                // pressing play reuses it.
                mutableUiState.update { state ->
                    val currentPlayer = getOrCreatePlayer(state.currentId)
                    currentPlayer?.stop()
                    state.copy(currentId = null, playbackState = VoicemailsUiState.PlaybackState.Idle())
                }
            }
        }
    }

    fun toggleSelection(id: String, isSelected: Boolean) {
        Logger.info("$logTag [$id] selection toggled to $isSelected")
        // A copy of the current selection is edited and then written back. Any toggle also
        // switches selection mode on.
        mutableUiState.value.selectedIds.toMutableSet().let { selection ->
            if (isSelected) {
                Analytics.event("voicemail", null, "select")
                selection.add(id)
            } else {
                Analytics.event("voicemail", null, "deselect")
                selection.remove(id)
            }
            mutableUiState.update { it.copy(isSelectionMode = true, selectedIds = selection) }
        }
        updateContextActions()
    }

    fun togglePlayback(id: String, isPlaySelected: Boolean) {
        Logger.info("$logTag voicemail [$id] play toggled to $isPlaySelected")
        // A player is created if missing. If the id is not in the list, the result is null: the
        // analytics event is still sent but nothing plays. Pause is issued only when the player is
        // actually playing.
        getOrCreatePlayer(id, true).let {
            when {
                isPlaySelected -> {
                    Analytics.event("voicemail", null, "play")
                    it?.play(this, id)
                }
                it?.isPlaying() == true -> {
                    Analytics.event("voicemail", null, "pause")
                    it.pause()
                }
                else -> {
                    Logger.warn("$logTag Inconsistency detected when play/pause requested")
                }
            }
        }
    }

    fun toggleSpeaker(id: String, isSpeakerSelected: Boolean) {
        Logger.info("$logTag [$id] speaker toggled to $isSpeakerSelected")
        if (isSpeakerSelected) {
            Analytics.event("voicemail", null, "speaker")
        } else {
            Analytics.event("voicemail", null, "earpiece")
        }
        // The requested output is stored in state even when no player exists.
        mutableUiState.update { it.copy(playbackState = it.playbackState.withSpeaker(speaker = isSpeakerSelected)) }
        getOrCreatePlayer(id, true)?.let {
            // The player toggles only when its output differs from the request. For example,
            // isSpeakerOutput false with speaker requested evaluates false == !true, which is
            // true, so switchOutput runs.
            if (it.isSpeakerOutput() == !isSpeakerSelected) {
                it.switchOutput()
            } else {
                Logger.warn("$logTag Inconsistency detected when trying to switch output")
            }
        }
    }

    fun acknowledgeError(id: Long) {
        Logger.info("$logTag [$id] did acknowledge error with id=$id")
        mutableUiState.update { it.copy(error = null) }
    }

    /**
     * progress is a fraction of the duration. A duration of 60000 with progress 0.25 seeks to
     * 15000, truncated by toInt. The new state is Playing or Paused depending on whether the
     * player is playing after the seek.
     */
    fun seekVoicemail(id: String, progress: Float) {
        val voicemail = findVoicemail(id)
        if (voicemail != null) {
            val player = getOrCreatePlayer(id, true)
            player?.seekTo((voicemail.duration * progress).toInt())
            mutableUiState.update { state ->
                state.copy(
                    playbackState = if (player?.isPlaying() == true){
                        VoicemailsUiState.PlaybackState.Playing((voicemail.duration * progress).toInt(), state.playbackState.speaker)
                    } else {
                        VoicemailsUiState.PlaybackState.Paused((voicemail.duration * progress).toInt(), state.playbackState.speaker)
                    }
                )
            }
        }
    }

    fun markNotSpam(id: String) {
        Logger.info("$logTag on mark not spam: $id")
        Analytics.event("voicemail", null, "mark not spam")
        viewModelScope.launch {
            // The service call completes before the reload, so the reloaded list reflects it.
            voicemailsService.deleteVoicemailFile(id)
            reloadVoicemails()
        }
    }

    /**
     * These callbacks act on state.currentId, treating the firing player as the open item's
     * player. Position falls back to 0 and speaker falls back to the stored flag.
     */
    override fun onPlaybackStarted() {
        mutableUiState.update { state ->
            val currentId = state.currentId
            Logger.info("$logTag Audio player for voicemail [$currentId] started")
            val player = getOrCreatePlayer(currentId)
            state.copy(playbackState = VoicemailsUiState.PlaybackState.Playing(
                position = player?.getCurrentPosition() ?: 0,
                speaker = player?.isSpeakerOutput() ?: state.playbackState.speaker
            ))
        }
    }

    /**
     * Unlike the start callback, the speaker flag here always comes from state, not from the
     * player.
     */
    override fun onPaused() {
        mutableUiState.update { state ->
            val currentId = state.currentId
            Logger.info("$logTag Audio player for voicemail [$currentId] paused")
            val player = getOrCreatePlayer(currentId)
            state.copy(playbackState = VoicemailsUiState.PlaybackState.Paused(
                position = player?.getCurrentPosition() ?: 0,
                speaker = state.playbackState.speaker
            ))
        }
    }

    /**
     * The finished player is removed, so the next play builds a fresh one. Idle keeps the last
     * position.
     */
    override fun onPlaybackFinished() {
        mutableUiState.update { state ->
            val currentId = state.currentId
            Logger.info("$logTag Audio player for voicemail [$currentId] ended")
            val player = getOrCreatePlayer(currentId)
            audioPlayers.remove(currentId)
            state.copy(playbackState = VoicemailsUiState.PlaybackState.Idle(
                position = player?.getCurrentPosition() ?: 0,
                speaker = state.playbackState.speaker
            ))
        }
    }

    /**
     * Only the position changes; the speaker flag is carried over unchanged.
     */
    override fun onProgress(progress: Int) {
        mutableUiState.update { state ->
            state.copy(
                playbackState = state.playbackState.withProgress(progress, state.playbackState.speaker)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        Analytics.screen("voicemails")
        // A plain reload, not forced, each time the screen starts.
        viewModelScope.launch {
            reloadVoicemails()
        }
    }

    override fun onStop() {
        super.onStop()
        // The current player is stopped, but the open item and its playback state are left as they
        // are.
        val currentId = mutableUiState.value.currentId
        getOrCreatePlayer(currentId)?.stop()
    }

    /**
     * Example: in selection mode with items present and none selected, this gives an empty title,
     * CANCEL as the start action and SELECT_ALL as the end action. Outside selection mode it gives
     * MENU and EDIT. An empty list has no end actions.
     */
    override val screenState: ScreenState get() {
        val isSelectionMode = uiState.value.isSelectionMode
        val isListEmpty = uiState.value.voicemails.isEmpty()
        val isThereSelection = uiState.value.selectedIds.isNotEmpty()
        return ScreenState.ScreenContextActions(
            title = when {
                isSelectionMode -> ""
                else -> null
            },
            startAction = when {
                isSelectionMode -> AppScreenContextActionsState.NavigationAction.CANCEL
                else  -> AppScreenContextActionsState.NavigationAction.MENU
            },
            endActions = when {
                isListEmpty -> listOf()
                else -> listOf(
                    when {
                        !isSelectionMode -> AppScreenContextActionsState.NavigationAction.EDIT
                        isThereSelection -> AppScreenContextActionsState.NavigationAction.DESELECT_ALL
                        else -> AppScreenContextActionsState.NavigationAction.SELECT_ALL
                    })
            }
        )
    }

    /**
     * Returns true for the four actions handled here and false for any other, leaving those to the
     * caller.
     */
    override fun handleNavigationAction(action: AppScreenContextActionsState.NavigationAction): Boolean {
        return when (action) {
            AppScreenContextActionsState.NavigationAction.EDIT -> {
                Analytics.event("voicemail", null, "edit")
                enterSelectionMode()
                true
            }
            AppScreenContextActionsState.NavigationAction.CANCEL -> {
                Analytics.event("voicemail", null, "cancel")
                cancelSelection()
                true
            }
            AppScreenContextActionsState.NavigationAction.SELECT_ALL -> {
                Analytics.event("voicemail", null, "select all")
                selectAll()
                true
            }
            AppScreenContextActionsState.NavigationAction.DESELECT_ALL -> {
                Analytics.event("voicemail", null, "deselect all")
                deselectAll()
                true
            }   
            else -> false
        }
    }

    /**
     * Searches only the current list and returns null for ids that are not in it.
     */
    private fun findVoicemail(id: String?): VoicemailFile? {
        return mutableUiState.value.voicemails.find { it.id == id }
    }

    /**
     * Returns null whenever the id is not in the current list, even if a player is still cached
     * for it. With createIfMissing, a new player is built from the voicemail's file path.
     */
    private fun getOrCreatePlayer(voicemailId: String?, createIfMissing: Boolean = false): VoicemailAudioFilePlayer? {
        return findVoicemail(voicemailId)?.let {
            when (createIfMissing && voicemailId != null) {
                true -> audioPlayers.getOrPut(voicemailId) { audioPlayerFactory.create(it.path) }
                else -> audioPlayers[voicemailId]
            }
        }
    }

    private fun reloadVoicemails(forceRefresh: Boolean = false) {
        // Loading is flagged synchronously. The filter is read from preferences again on every
        // reload.
        mutableUiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            // On failure, loading ends and an error is set, but the existing list is kept.
            when(val result = voicemailsService.getVoicemails(forceRefresh)) {
                is ApiResult.Failure -> mutableUiState.update { it.copy(isLoading = false, error = ErrorInfoMapper.fromStringResource(R.string.get_voicemail_failed)) }
                is ApiResult.Success -> {
                    // The badge shows the number of new items, e.g. 3 new out of 10 gives 3.
                    inAppBadgeHolder.update(AppScreenType.VOICEMAIL, result.data.count { it.isNew })
                    mutableUiState.update {
                        // The result is copied into a new ArrayList, so the state holds its own
                        // list.
                        it.copy(voicemails = ArrayList(result.data), isLoading = false)
                    }
                    updateContextActions()
                }
            }
        }
    }

    companion object
}
