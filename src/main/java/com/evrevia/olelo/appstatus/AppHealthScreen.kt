/*
 * The app health screen: the health level, one row per system event in force (tapping it acts on
 * the event), then the links to caller ID (with its state), call forwarding and more help. The
 * view model is told when the window regains focus, so the events are read again.
 */
package com.evrevia.olelo.appstatus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.R
import com.evrevia.olelo.appstatus.checks.AppHealthState
import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import common.metaSemantics

/**
 * The screen reads everything from the view model's uiState and hands every tap back to the view
 * model. It keeps no state of its own beyond the scroll position.
 */
@Composable
fun AppHealthScreen(modifier: Modifier = Modifier, viewModel: AppHealthScreenViewModel) {
    // Collection follows the lifecycle, so the state stops updating while the host is below
    // STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The effect restarts whenever hasFocus in the state changes and passes the new value back to
    // onFocusChanged. It runs once on first composition too.
    LaunchedEffect(uiState.hasFocus) { viewModel.onFocusChanged(uiState.hasFocus) }

    // Scrolling comes before padding, so the 20dp inset scrolls with the content. Every child
    // after the title is spaced 12dp apart.
    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The when covers every AppHealthState with no else branch, so a new health level will not
        // compile until it is given a string.
        Text(
            stringResource(
                when (uiState.healthState) {
                    AppHealthState.PERFECT -> R.string.app_health_perfect
                    AppHealthState.FAIR -> R.string.app_health_fair
                    AppHealthState.POOR -> R.string.app_health_poor
                },
            ),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The rows follow the order of uiState.events. Each tap passes that row's own event, and
        // an empty list shows no event rows.
        uiState.events.forEach { event ->
            AppHealthRow(stringResource(eventText(event))) { viewModel.onAppStatusEventTapped(event) }
        }
        // The caller ID, call forwarding and help rows always follow the event rows. Only the
        // caller ID text depends on state.
        AppHealthRow(
            stringResource(if (uiState.callerIdActive) R.string.app_health_caller_id_on else R.string.app_health_caller_id_off),
            viewModel::onCallerIdTapped,
        )
        AppHealthRow(stringResource(R.string.app_health_call_forwarding), viewModel::onCallForwardingTapped)
        AppHealthRow(stringResource(R.string.app_health_more_help), viewModel::onMoreHelpNeededTapped)
    }
}

/**
 * The when is exhaustive over the sealed SystemEvent tree, including Connection.Progress through
 * Connection. Adding any SystemEvent or Connection subclass therefore needs a branch here.
 */
private fun eventText(event: AppStatusCheck.SystemEvent): Int = when (event) {
    is AppStatusCheck.Connection.Progress -> R.string.app_health_connecting
    is AppStatusCheck.SystemEvent.SupportChat -> R.string.app_health_support_reply
    is AppStatusCheck.SystemEvent.AudioRouteChangedEvent -> R.string.app_health_audio_route_changed
}

/**
 * The background and border come before clickable, and the padding after it. As a result, the tap
 * area and ripple cover the whole bordered box, and the text is inset inside it.
 */
@Composable
private fun AppHealthRow(text: String, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.medium)
            .border(1.dp, MaterialTheme.colorScheme.outline, MaterialTheme.shapes.medium)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp)
            .metaSemantics(true) { contentDescription = text },
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurface,
    )
}
