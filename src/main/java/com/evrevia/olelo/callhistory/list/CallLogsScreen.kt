/*
 * Renders the call-log list from the view model's uiState and shows an error dialog above it
 * whenever the state holds an error. The dialog's cancel action passes that error's id to
 * acknowledgeError. List actions go straight to the matching view-model methods, except taps,
 * which go to the caller's onItemTap.
 */
package com.evrevia.olelo.callhistory.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import o.CallLogsList

/**
 * Holds no state of its own: everything shown is read from uiState.
 */
@Composable
fun CallLogsScreen(
    modifier: Modifier = Modifier,
    viewModel: CallLogsScreenViewModel,
    onItemTap: (String) -> Unit,
) {
    // Collection pauses below STARTED, so uiState keeps its last value while the screen is
    // stopped.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Dialog
    uiState.error?.let { error ->
        AppDialog(
            onDismiss = { viewModel.onErrorAcknowledged(error.id) },
            dismissButtonTextRes = R.string.ok,
            textRes = error.messageRes,
        )
    }

    // Content
    CallLogsList(
        modifier = modifier,
        items = uiState.items,
        isLoading = uiState.isLoading,
        canLoadMore = uiState.canLoadMore,
        onRefresh = { viewModel.onRefreshRequested() },
        onItemTap = onItemTap,
        onRequestDelete = { viewModel.onDeleteItems(it) },
        onToggleSelect = { item, selected -> viewModel.onSelectionToggled(item, selected) },
        onRequestLoadMore = { viewModel.onLoadMoreRequested() },
        onFilterTextChanged = { viewModel.onFilterTextChanged(it) },
    )
}
