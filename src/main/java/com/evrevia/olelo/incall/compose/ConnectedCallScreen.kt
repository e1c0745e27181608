/*
 * The connected-call screen: who the call is with, the live captions as they arrive (kept scrolled
 * to the newest line), and the call's controls: captions on or off, mute, audio route, the keypad
 * for DTMF, resuming a call on hold, merging calls into one, and ending the call. The screen
 * finishes once no call is connected, and it passes its host's start and stop to the view model.
 */
package com.evrevia.olelo.incall.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.R
import com.evrevia.olelo.incall.ConnectedCallScreenViewModel
import com.evrevia.olelo.incall.model.AppCallState
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import common.metaSemantics

/**
 * The fixed string this screen hands to UnifiedCallControlsRow.
 */
private const val CONNECTED_CALL = "connected call"
/**
 * Keypad rows from top to bottom. Each character of a string is one key, so "*0#" gives the star,
 * zero and hash keys, each sent as a Char.
 */
private val KEYPAD = listOf("123", "456", "789", "*0#")

/**
 * rememberPermissionState, used for RECORD_AUDIO below, needs this opt-in.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ConnectedCallScreen(
    modifier: Modifier = Modifier,
    viewModel: ConnectedCallScreenViewModel,
    onFinish: () -> Unit,
) {
    // Collection pauses while the host is below STARTED, so uiState can lag while the screen is
    // hidden.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberUpdatedState lets the observer, registered once, always call the current view
    // model's onStart and onStop without being re-registered.
    val currentOnStart by rememberUpdatedState(viewModel::onStart)
    val currentOnStop by rememberUpdatedState(viewModel::onStop)
    val lifecycleOwner = LocalLifecycleOwner.current
    // Runs again only when the lifecycle owner changes; LifecycleObserverDisposable builds the
    // effect's dispose result from the owner and the observer.
    DisposableEffect(lifecycleOwner) {
        // Only ON_START and ON_STOP are forwarded. A lifecycle that has already started replays
        // ON_START to a new observer, so onStart also runs on first composition.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) currentOnStart() else if (event == Lifecycle.Event.ON_STOP) currentOnStop()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // An ended state draws nothing. LaunchedEffect(Unit) calls onFinish once while this branch
    // stays composed, not on every recomposition.
    if (uiState.ended) {
        LaunchedEffect(Unit) { onFinish() }
        return
    }
    // Not ended but with no calls, the screen stays blank until a call appears. The controls below
    // act on the first call only.
    val call = uiState.calls.firstOrNull() ?: return
    val callId = call.appCall.id
    // Only a Connected call with onHold set counts as held; any other state shows as not held.
    val onHold = (call.appCall.state as? AppCallState.Connected)?.onHold == true
    // The keypad and the route selector stay open across recreation. pipState is only remembered.
    var keypadShown by rememberSaveable { mutableStateOf(false) }
    var routesShown by rememberSaveable { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val pipState = remember { mutableStateOf(false) }
    // Keyed on the caption count, so it scrolls when a line is added or removed, but not when a
    // line's text changes in place.
    LaunchedEffect(uiState.captions.size) {
        if (uiState.captions.isNotEmpty()) scrollLiveCaptionsToEnd(listState, uiState.captions, pipState)
    }

    Column(
        modifier = modifier.fillMaxSize().navigationBarsPadding().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Falls back to the number when there is no display name.
        Text(
            text = call.peerData.displayName ?: call.peerData.peerNumber,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.metaSemantics { contentDescription = "connected call peer" },
        )
        // A held call gets a resume button, which unholds the shown call by its id.
        if (onHold) {
            Text(text = stringResource(R.string.call_on_hold), color = MaterialTheme.colorScheme.onSurfaceVariant)
            TextButton(onClick = { viewModel.onUnholdCall(callId) }) { Text(stringResource(R.string.resume_call)) }
        }
        Spacer(Modifier.height(12.dp))
        // weight(1f) gives the captions whatever height the other rows leave, so opening the
        // keypad or route selector makes the list shorter.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth().metaSemantics { contentDescription = "live captions" },
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With captions off, the waiting text shows even if captions have arrived; the lines
            // come back when captions are turned on again.
            if (!uiState.showCaptions || uiState.captions.isEmpty()) {
                item { Text(text = stringResource(R.string.captions_waiting), color = MaterialTheme.colorScheme.onSurfaceVariant) }
            } else {
                // Captions are keyed by caption.key, so each key must be unique. A line not yet
                // final is drawn light, and outgoing lines use the primary colour.
                items(uiState.captions, key = { it.key }) { caption ->
                    Text(
                        text = caption.text,
                        fontSize = uiState.fontSize.sp,
                        fontWeight = if (caption.isFinal) FontWeight.Normal else FontWeight.Light,
                        color = if (caption.isOutgoing) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
        }
        // Four rows of three keys, shown only while the keypad toggle is on.
        if (keypadShown) {
            for (row in KEYPAD) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    for (key in row) {
                        // The key is a Char from the row string, sent with the shown call's id.
                        TextButton(onClick = { viewModel.onDialerCharTap(callId, key) }) { Text(key.toString(), fontSize = 24.sp) }
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Sends the opposite of the current showCaptions. The label only changes once the view
            // model publishes the new state.
            TextButton(onClick = { viewModel.onCaptionsToggle(callId, !uiState.showCaptions) }) {
                Text(stringResource(if (uiState.showCaptions) R.string.captions_off else R.string.captions_on))
            }
            // Merging is offered only when there are two or more calls.
            if (uiState.calls.size >= 2) {
                TextButton(onClick = viewModel::onMergeCalls) { Text(stringResource(R.string.merge_calls)) }
            }
        }
        if (routesShown) {
            // Both the current and the initial volume start from the stream volume. Picking an
            // output sends its id to the view model, and Done hides the selector.
            OutputAudioSelector(
                currentOutputAudioDevice = call.appCall.audioState.outputAudioDevice,
                onVolumeChanged = viewModel::onVolumeChanged,
                hasVolume = call.appCall.audioState.canAdjustVolume,
                currentVolume = call.appCall.audioState.streamVolume,
                maxVolume = call.appCall.audioState.streamVolumeMax,
                initialVolume = call.appCall.audioState.streamVolume,
                onOutputChanged = { viewModel.onOutputChanged(it.id) },
                availableOutputs = uiState.audioOutputs,
                doneButtonText = stringResource(R.string.audio_controls),
                onDone = { routesShown = false },
            )
        }
        // End call sends the ids of every call in uiState, not just the shown one. Mute and audio
        // state come from the first call, and the two lambdas toggle the route selector and the
        // keypad.
        UnifiedCallControlsRow(
            Modifier.fillMaxWidth().padding(vertical = 16.dp),
            CONNECTED_CALL,
            callId,
            uiState.audioOutputs,
            call.appCall.audioState,
            call.appCall.audioState.outputAudioDevice,
            rememberPermissionState("android.permission.RECORD_AUDIO"),
            viewModel::onMuteChanged,
            { routesShown = !routesShown },
            { viewModel.onEndCall(uiState.calls.map { it.appCall.id }) },
            { keypadShown = !keypadShown },
            null,
        )
    }
}
