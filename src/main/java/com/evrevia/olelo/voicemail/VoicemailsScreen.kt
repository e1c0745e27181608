/*
 * Shows the voicemail list by collecting the view model's UI state, drawing the list from its
 * fields, and sending every user action back to a view-model method. A pending error is shown as a
 * dialog above the list, and dismissing it reports that error's id back to the view model.
 */
package com.evrevia.olelo.voicemail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import common.VoicemailsScreenState as VoicemailsUiState

@Composable
fun VoicemailsScreen(
    modifier: Modifier = Modifier,
    viewModel: VoicemailsScreenViewModel
) {
    // Collection runs only while the lifecycle is at least STARTED, so state updates arriving in
    // the background do not recompose the screen.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // The dialog exists only while errorInfo is non-null.
    uiState.unwrapUiState().errorInfo?.let { errorInfo ->
        AppDialog(
            text = errorInfo.message,
            textRes = errorInfo.messageRes,
            onDismiss = { viewModel.acknowledgeError(errorInfo.id) },
            dismissButtonTextRes = R.string.ok
        )
    }

    VoicemailList(
        modifier,
        voicemails = uiState.unwrapUiState().voicemails,
        isloading = uiState.unwrapUiState().isLoading,
        count = uiState.unwrapUiState().count,
        isrefreshing = uiState.unwrapUiState().isRefreshing,
        onrefresh = viewModel::refresh,
        onDeleteMessages = viewModel::deleteVoicemails,
        onSelected = viewModel::onItemTap,
        onCheckedChange = viewModel::toggleSelection,
        onplayorPausePlayback = viewModel::togglePlayback,
        onToggleSpeaker = viewModel::toggleSpeaker,
        onDelete = viewModel::callVoicemail,
        onSeek = viewModel::seekVoicemail,
        onFilterapply = viewModel::markNotSpam,
    )
}

/**
 * Reading the value during composition subscribes VoicemailsScreen to it, so any new state
 * recomposes the screen.
 */
private fun State<VoicemailsUiState>.unwrapUiState(): VoicemailsUiState =
    this.value
