/*
 * The bottom sheet in which the user picks the device a call plays on, when there are more than
 * two to choose from.
 */
package com.evrevia.olelo.incall.compose

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evrevia.olelo.incall.model.OutputAudioDevice

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AudioControlDialog(
    modifier: Modifier,
    state: OutputAudioDevice?,
    sheetState: SheetState,
    onDismiss: () -> Unit,
    onClick: (OutputAudioDevice) -> Unit,
    outputDevices: List<OutputAudioDevice>,
) {
    LegacyOutputAudioSelector(
        modifier = modifier,
        currentOutputAudioDevice = state,
        sheetState = sheetState,
        onOutputChanged = onClick,
        onDismissed = onDismiss,
        availableOutputs = outputDevices,
    )
}
