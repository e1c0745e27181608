/*
 * The row of call controls the outgoing and connected call screens share: mute, the audio route
 * (its icon shows the device in use), the optional keypad and hold keys, and end call. Muting
 * needs the microphone permission: without it the key asks for it. viewName names the screen in
 * the controls' descriptions.
 */
package com.evrevia.olelo.incall.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilledTonalIconToggleButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.incall.model.AudioDeviceType
import com.evrevia.olelo.incall.model.CallAudioState
import com.evrevia.olelo.incall.model.OutputAudioDevice
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import common.metaSemantics

/**
 * Leaving onKeypad or onHold null leaves that key out. onMute gets callId and the muted value the
 * toggle asks for.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun UnifiedCallControlsRow(
    modifier: Modifier,
    viewName: String,
    callId: String,
    outputDevices: List<OutputAudioDevice>,
    state: CallAudioState,
    selectedOutputDevice: OutputAudioDevice?,
    permissionState: PermissionState,
    onMute: (String, Boolean) -> Unit,
    onAudioRoute: () -> Unit,
    onEnd: () -> Unit,
    onKeypad: (() -> Unit)?,
    onHold: (() -> Unit)?,
) {
    // Each button chains its own semantics onto this one 56.dp modifier. Modifiers are immutable,
    // so the buttons do not affect each other.
    val buttonSize = Modifier.size(56.dp)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // checked follows state.inputMuted, not a local flag. Nothing changes on screen until the
        // caller's state changes. Without the permission, the tap only launches the request and
        // onMute is not called, so the user has to tap again after granting it.
        FilledTonalIconToggleButton(
            checked = state.inputMuted,
            onCheckedChange = { muted ->
                if (permissionState.status.isGranted) onMute(callId, muted) else permissionState.launchPermissionRequest()
            },
            modifier = buttonSize.metaSemantics { contentDescription = "$viewName mute button" },
        ) {
            Icon(if (state.inputMuted) Icons.Filled.MicOff else Icons.Filled.Mic, contentDescription = null)
        }
        // The device comes from, in order: the caller's selection, then the device the call's
        // audio state reports, then the first listed device. It is null only when all three are
        // missing.
        val device = selectedOutputDevice ?: state.outputAudioDevice ?: outputDevices.firstOrNull()
        // The key is disabled while outputDevices is empty. onAudioRoute takes no argument, so
        // choosing a device is left to the caller.
        FilledTonalIconButton(
            onClick = onAudioRoute,
            enabled = outputDevices.isNotEmpty(),
            modifier = buttonSize.metaSemantics { contentDescription = "$viewName audio route button" },
        ) {
            // With no device at all, the icon falls back to the earpiece's.
            Icon((device?.type ?: AudioDeviceType.Earpiece).painter(), contentDescription = null)
        }
        // SpaceEvenly spreads three to five keys across the row, depending on which of these
        // optional keys are present.
        if (onKeypad != null) {
            FilledTonalIconButton(
                onClick = onKeypad,
                modifier = buttonSize.metaSemantics { contentDescription = "$viewName keypad button" },
            ) {
                Icon(Icons.Filled.Dialpad, contentDescription = null)
            }
        }
        if (onHold != null) {
            FilledTonalIconButton(
                onClick = onHold,
                modifier = buttonSize.metaSemantics { contentDescription = "$viewName hold button" },
            ) {
                Icon(Icons.Filled.Pause, contentDescription = null)
            }
        }
        // Only the end-call key is a filled button on the error colour, which sets it apart from
        // the tonal keys.
        FilledIconButton(
            onClick = onEnd,
            colors = IconButtonDefaults.filledIconButtonColors(containerColor = MaterialTheme.colorScheme.error),
            modifier = buttonSize.metaSemantics { contentDescription = "$viewName end call button" },
        ) {
            Icon(Icons.Filled.CallEnd, contentDescription = null)
        }
    }
}
