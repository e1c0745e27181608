/*
 * Builds the in-call audio output pickers: an inline selector that puts the current device on top,
 * lists the other devices in a scrolling column, and turns the selected row into a drag-to-set
 * volume bar, plus an older bottom-sheet list that reports each choice to analytics. Device rows
 * in the inline selector share one label style and one onTextLayout callback, so a label that
 * overflows shrinks every label together, and rows stay undrawn until a size is settled. Choices
 * go to the caller through onOutputChanged and volume through onVolumeChanged as a fraction of
 * maxVolume. The painter extension maps each AudioDeviceType to the icon that both selectors use.
 */
package com.evrevia.olelo.incall.compose

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Cable
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.compose.theme.ClampedFontSize as clampedFontSize
import com.evrevia.olelo.incall.model.AudioDeviceType
import com.evrevia.olelo.incall.model.OutputAudioDevice
import common.AppButton
import app.core.Logger
import common.SizedText
import common.metaSemantics
import sdk.pendo.io.pendoStateModifier

/**
 * Output audio device selector shown during a call.
 *
 * Lists available audio output devices, lets the user pick one,
 * adjust volume, or connect an external device.
 */
@Composable
fun OutputAudioSelector(
    currentOutputAudioDevice: OutputAudioDevice?,
    onVolumeChanged: (Float) -> Unit,
    hasVolume: Boolean,
    currentVolume: Int,
    maxVolume: Int,
    initialVolume: Int,
    onOutputChanged: (OutputAudioDevice) -> Unit,
    availableOutputs: List<OutputAudioDevice>,
    doneButtonText: String,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    onDone: () -> Unit
) {
    // Seeded once from currentOutputAudioDevice and not keyed, so a later argument does not reset
    // it; clicks set it before calling onOutputChanged, so the highlight moves right away,
    // whatever the caller does next.
    var selectedOutput by remember { mutableStateOf(currentOutputAudioDevice) }
    val context = LocalContext.current

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp)
    ) {
        // Starts false and is never set back to false; a label that overflows in a later layout
        // still shrinks the shared size.
        var readyToDraw by remember { mutableStateOf(false) }
        val baseFontSize = MaterialTheme.typography.bodyMedium.fontSize
        // Holds the size shared by every row label; because it is state, each smaller value
        // recomposes all rows and lays their labels out again.
        var textSize by remember { mutableStateOf(baseFontSize) }

        // Shrinks the shared label size until the labels fit (or reach 14.sp), then lets the items draw.
        val onTextLayout: (TextLayoutResult) -> Unit = { result ->
            if (!result.didOverflowHeight && !result.didOverflowWidth) {
                // This branch runs when the label fits in both directions.
                readyToDraw = true
            } else {
                // Each overflowing layout cuts the size by 10 percent; for example a 20.sp base
                // steps to 18, 16.2 and 14.58, and the next step, 13.122, is clamped to 14.
                val nextSize = textSize * 0.9
                if (nextSize <= 14.sp) {
                    textSize = 14.sp
                    readyToDraw = true
                } else {
                    textSize = nextSize
                }
            }
        }

        // Line height tracks the shrinking size, so a single-line label stays within the 60.dp row
        // as the text gets smaller.
        val textStyle = MaterialTheme.typography.bodyMedium.copy(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = textSize,
            lineHeight = textSize
        )

        // The current device is drawn above the list header and outside the scrolling column, so
        // it stays visible however long the list grows.
        if (currentOutputAudioDevice != null) {
            AudioOutputItem(
                modifier = Modifier.drawWithContent {
                    // Layout and onTextLayout still run while drawing is skipped, so the shrink
                    // steps happen off screen and only the final size is shown.
                    if (readyToDraw) {
                        drawContent()
                    }
                },
                device = currentOutputAudioDevice,
                hasVolume = hasVolume,
                currentVolume = currentVolume,
                maxVolume = maxVolume,
                initialVolume = initialVolume,
                isSelected = selectedOutput == currentOutputAudioDevice,
                onTextLayout = onTextLayout,
                textStyle = textStyle,
                onVolumeChanged = onVolumeChanged,
                onClick = {
                    selectedOutput = currentOutputAudioDevice
                    onOutputChanged(currentOutputAudioDevice)
                }
            )
        }

        // Uses equality with the current device; when currentOutputAudioDevice is null, every
        // available output goes into this list.
        val otherOutputs = availableOutputs.filter { it != currentOutputAudioDevice }
        // The header, the list and the connect row all depend on there being at least one other
        // device; with none, only the current device and the Done button are shown.
        if (otherOutputs.isNotEmpty()) {
            SizedText(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                stringResource(R.string.speaker),
                MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold
                ),
                TextAlign.Start,
                16.sp
            )

            // weight with fill = false lets this column shrink below its content height in a
            // bounded parent, so it scrolls and the Done button below stays on screen.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .weight(1f, fill = false),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                for (output in otherOutputs) {
                    AudioOutputItem(
                        modifier = Modifier.drawWithContent {
                            // Same gate as the current device row, so no row shows a label size
                            // that is still being tried.
                            if (readyToDraw) {
                                drawContent()
                            }
                        },
                        device = output,
                        hasVolume = hasVolume,
                        currentVolume = currentVolume,
                        maxVolume = maxVolume,
                        initialVolume = initialVolume,
                        isSelected = selectedOutput == output,
                        onTextLayout = onTextLayout,
                        textStyle = textStyle,
                        onVolumeChanged = onVolumeChanged,
                        onClick = {
                            selectedOutput = output
                            onOutputChanged(output)
                        }
                    )
                }

                // Placed at the end of the scrolling list and fed the same onTextLayout, so its
                // label takes part in the shared shrinking.
                ConnectNewDevice(
                    modifier = Modifier.drawWithContent {
                        if (readyToDraw) {
                            drawContent()
                        }
                    },
                    onTextLayout = onTextLayout,
                    textStyle = textStyle,
                    onClick = { openBluetoothSettings(context) }
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        AppButton(
            { onDone.invoke() },
            Modifier.fillMaxWidth(),
            colors = colors
        ) {
            Text(doneButtonText)
        }
    }
}

/**
 * Draws a fixed-height row with an add icon and a one-line label; a tap calls onClick, and its
 * label's layouts feed the caller's shared sizing callback.
 */
@Composable
internal fun ConnectNewDevice(
    modifier: Modifier,
    onTextLayout: (TextLayoutResult) -> Unit,
    textStyle: TextStyle,
    onClick: () -> Unit
) {
    Box(
        modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .height(60.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.medium)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .clickable { onClick.invoke() }
                .align(Alignment.CenterStart)
                .padding(16.dp)
        ) {
            // The icon slot's width range matches AudioOutputItem's, so labels line up in one
            // column across both row kinds.
            Box(Modifier.widthIn(min = 40.dp, max = 70.dp)) {
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "connect",
                    modifier = Modifier.align(Alignment.CenterStart),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            Text(
                text = "Connect a device",
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                onTextLayout = onTextLayout,
                style = textStyle
            )
        }
    }
}

/**
 * Opens the system Bluetooth settings screen from whatever Context the composable holds.
 */
private fun openBluetoothSettings(context: Context) {
    try {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS).apply {
            // FLAG_ACTIVITY_NEW_TASK is needed when the Context is not an Activity, because
            // startActivity from such a Context fails without it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        // A failed launch, such as no activity handling the action, is only logged, so a tap on
        // the connect row never crashes the call screen.
        Logger.w("Could not launch Bluetooth Settings Intent")
    }
}

/**
 * Draws one device row: unselected rows respond to a tap, while the selected row shows a filled
 * bar sized to the volume fraction and, when hasVolume is true, treats touches along its width as
 * volume changes. The icon slot shows the live percent during a drag, otherwise a volume or
 * device-type icon, and the label adds the indicator string for earpiece and speaker devices.
 * maxVolume must be positive for the fractions to be finite and within 0 to 1; each fraction is
 * worked out once and restored across recreation, so later currentVolume or initialVolume
 * arguments do not reset it.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun AudioOutputItem(
    modifier: Modifier,
    device: OutputAudioDevice,
    hasVolume: Boolean,
    currentVolume: Int,
    maxVolume: Int,
    initialVolume: Int,
    isSelected: Boolean,
    onTextLayout: (TextLayoutResult) -> Unit,
    textStyle: TextStyle,
    onVolumeChanged: (Float) -> Unit,
    onClick: () -> Unit
) {
    var isDragging by rememberSaveable { mutableStateOf(false) }
    val minVolumeFraction by rememberSaveable {
        // The lower bound for dragging; for example, initialVolume 3 with maxVolume 15 keeps the
        // bar at or above 0.2.
        mutableFloatStateOf(initialVolume.toFloat() / maxVolume)
    }
    var volumeFraction by rememberSaveable {
        mutableFloatStateOf(currentVolume.toFloat() / maxVolume)
    }

    // BoxWithConstraints supplies maxWidth, which dragVolume uses to turn a touch x into a
    // fraction of the row width.
    BoxWithConstraints(
        modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .height(60.dp)
            .background(
                MaterialTheme.colorScheme.surfaceVariant,
                shape = if (isSelected) MaterialTheme.shapes.extraLarge else MaterialTheme.shapes.medium
            )
            .clip(if (isSelected) MaterialTheme.shapes.extraLarge else MaterialTheme.shapes.medium)
            .metaSemantics(true) { contentDescription = "done button" }
    ) {
        val density = LocalDensity.current

        // Maps the touch position to a volume fraction between the minimum and 1.
        val dragVolume: (Float) -> Unit = { x ->
            volumeFraction = (x / with(density) { maxWidth.toPx() })
                .coerceAtLeast(minVolumeFraction)
                .coerceAtMost(1f)
        }

        if (isSelected) {
            // The bar's width is the fraction of the row, so 0.5 fills half of it; unselected rows
            // show no bar.
            Box(
                Modifier
                    .fillMaxWidth(volumeFraction)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.primaryContainer)
            )
        }

        val pointerModifier = if (isSelected) {
            if (hasVolume) {
                // Each handled event returns true to consume it, which is what keeps MOVE and UP
                // events coming to this row after DOWN.
                Modifier.pointerInteropFilter {
                    when (it.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // A press sets the volume at once but keeps isDragging false, so a tap
                            // changes the level without swapping the icon for the percent text.
                            isDragging = false
                            dragVolume(it.x)
                            onVolumeChanged(volumeFraction)
                            true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            // Only movement switches the icon slot to the live percentage, and
                            // every move reports the new fraction to the caller.
                            isDragging = true
                            dragVolume(it.x)
                            onVolumeChanged(volumeFraction)
                            true
                        }

                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            // Ending or cancelling the gesture restores the icon and sends no
                            // further volume change.
                            isDragging = false
                            true
                        }

                        else -> false
                    }
                }
            } else {
                // A selected row without volume control takes no input at all, so tapping it again
                // does nothing.
                Modifier
            }
        } else {
            // Only unselected rows are clickable; once selected, the row's touches belong to the
            // volume gesture.
            Modifier.clickable { onClick.invoke() }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .then(pointerModifier)
                .align(Alignment.CenterStart)
                .padding(16.dp)
        ) {
            Box(Modifier.widthIn(min = 40.dp, max = 70.dp)) {
                if (isDragging) {
                    SizedText(
                        Modifier.align(Alignment.CenterStart),
                        "${(volumeFraction * 100).toInt()}%",
                        MaterialTheme.typography.bodyMedium.copy(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold
                        ),
                        TextAlign.Start,
                        12.sp,
                        TextOverflow.Visible
                    )
                } else {
                    val icon = if (isSelected) {
                        // Only an exact zero shows the muted icon, which dragging can reach only
                        // when the minimum fraction is also zero.
                        if (volumeFraction == 0f) {
                            rememberVectorPainter(Icons.AutoMirrored.Filled.VolumeOff)
                        } else {
                            rememberVectorPainter(Icons.AutoMirrored.Filled.VolumeUp)
                        }
                    } else {
                        // Unselected rows show their device-type icon from the painter extension
                        // below.
                        device.type.painter()
                    }
                    Icon(
                        painter = icon,
                        contentDescription = device.name,
                        modifier = Modifier.align(Alignment.CenterStart),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
            Text(
                text = when (device.type) {
                    // Earpiece and speaker names are wrapped in their indicator strings; every
                    // other type shows the raw device name.
                    AudioDeviceType.Earpiece -> stringResource(
                        R.string.earpiece_indicator,
                        device.name
                    )

                    AudioDeviceType.Speaker -> stringResource(
                        R.string.speaker_indicator,
                        device.name
                    )

                    else -> device.name
                },
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                onTextLayout = onTextLayout,
                style = textStyle
            )
        }
    }
}

/**
 * Legacy bottom-sheet output audio selector.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegacyOutputAudioSelector(
    modifier: Modifier = Modifier,
    title: String = "call",
    currentOutputAudioDevice: OutputAudioDevice?,
    sheetState: SheetState,
    onOutputChanged: (OutputAudioDevice) -> Unit,
    onDismissed: () -> Unit,
    availableOutputs: List<OutputAudioDevice>
) {
    // Supplies the trackScreen and log calls used below for the screen view, the close tap
    // and each route choice.
    val analytics = LocalAnalytics.current

    ModalBottomSheet(
        onDismissRequest = onDismissed,
        modifier = modifier
            .metaSemantics(true) { contentDescription = "output list selector" }
            .pendoStateModifier(sheetState),
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.background,
        tonalElevation = 0.dp
    ) {
        // Keyed on Unit, so the screen is tracked once each time the sheet content enters
        // composition, not on every recomposition.
        LaunchedEffect(Unit) {
            analytics.trackScreen(screen = "audio route", source = title)
        }

        clampedFontSize {
            Column {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 20.dp)
                ) {
                    Text(
                        text = stringResource(R.string.audio_controls),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 32.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The close icon is aligned to the top end of the same Box whose title is
                    // centered with 32.dp side padding, keeping the title clear of the icon.
                    Icon(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = "close",
                        modifier = Modifier
                            .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
                            .padding(8.dp)
                            .size(24.dp)
                            .align(Alignment.TopEnd)
                            .clickable {
                                // Logs the close action before dismissing, so the event is sent
                                // even though the sheet goes away.
                                analytics.log(
                                    screen = "audio route",
                                    action = "close",
                                    source = title
                                )
                                onDismissed.invoke()
                            },
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }

                Spacer(Modifier.height(20.dp))
                Text(
                    text = stringResource(R.string.audio_source),
                    modifier = Modifier.padding(horizontal = 20.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(8.dp))
                // Rows are laid out in availableOutputs order; an empty list leaves this column
                // with no rows.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.medium),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // There is no local selection state here, so the highlight and check mark move
                    // only when the caller passes a new currentOutputAudioDevice.
                    availableOutputs.forEachIndexed { index, device ->
                        Column {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Bluetooth, A2DP, headphones and headset all report as
                                        // bluetooth; types not listed here report as other.
                                        val route = when (device.type) {
                                            AudioDeviceType.Earpiece -> "earpiece"
                                            AudioDeviceType.Speaker -> "speaker"
                                            AudioDeviceType.Bluetooth,
                                            AudioDeviceType.BluetoothA2DP,
                                            AudioDeviceType.Headphones,
                                            AudioDeviceType.Headset -> "bluetooth"
                                            AudioDeviceType.HearingAid -> "hearing aid"
                                            else -> "other"
                                        }
                                        // The device name is sent as detail only for routes other
                                        // than speaker and earpiece; for those two it is null.
                                        analytics.log(
                                            screen = "audio route",
                                            action = route,
                                            source = title,
                                            params = mapOf("detail" to if (device.type != AudioDeviceType.Speaker &&
                                                device.type != AudioDeviceType.Earpiece
                                            ) device.name else null)
                                        )
                                        // Tracking runs before the callback, so the choice is
                                        // logged whatever onOutputChanged then does.
                                        onOutputChanged(device)
                                    }
                                    .padding(end = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    painter = device.type.painter(),
                                    contentDescription = device.name,
                                    modifier = Modifier
                                        .padding(12.dp)
                                        .size(20.dp),
                                    tint = if (device == currentOutputAudioDevice) {
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f)
                                    }
                                )
                                Text(
                                    text = when (device.type) {
                                        AudioDeviceType.Earpiece -> stringResource(
                                            R.string.earpiece_indicator,
                                            device.name
                                        )

                                        AudioDeviceType.Speaker -> stringResource(
                                            R.string.speaker_indicator,
                                            device.name
                                        )

                                        else -> device.name
                                    },
                                    modifier = Modifier.weight(1f),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        color = if (device == currentOutputAudioDevice) {
                                            MaterialTheme.colorScheme.primary
                                        } else {
                                            MaterialTheme.colorScheme.onSurface
                                        },
                                        fontWeight = FontWeight.Medium,
                                        textAlign = TextAlign.Start
                                    )
                                )
                                // Only the row equal to the current device shows a check; with a
                                // null current device no row is marked.
                                if (device == currentOutputAudioDevice) {
                                    Icon(
                                        painter = rememberVectorPainter(Icons.Default.Check),
                                        contentDescription = "check",
                                        modifier = Modifier
                                            .padding(12.dp)
                                            .size(16.dp),
                                        tint = MaterialTheme.colorScheme.primary
                                    )
                                }
                            }
                            // Dividers go between rows only, so a list of n devices has n minus 1
                            // dividers and a single device has none.
                            if (index != availableOutputs.size - 1) {
                                Divider(color = MaterialTheme.colorScheme.surfaceVariant)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps a device type to its icon; it must run inside composition because painterResource and
 * rememberVectorPainter are composable calls.
 */
@Composable
fun AudioDeviceType.painter(): Painter {
    return when (this) {
        // Earpiece and Telephony share the app's earpiece drawable; every other type uses a
        // Material vector icon.
        AudioDeviceType.Earpiece,
        AudioDeviceType.Telephony -> painterResource(R.drawable.ic_earpiece)

        AudioDeviceType.Speaker -> rememberVectorPainter(Icons.AutoMirrored.Filled.VolumeUp)

        // Both Bluetooth kinds show the same Bluetooth icon.
        AudioDeviceType.Bluetooth,
        AudioDeviceType.BluetoothA2DP -> rememberVectorPainter(Icons.Default.Bluetooth)

        AudioDeviceType.Headphones -> rememberVectorPainter(Icons.Default.Headphones)

        AudioDeviceType.Headset -> rememberVectorPainter(Icons.Default.Headset)

        AudioDeviceType.HearingAid -> rememberVectorPainter(Icons.Default.Hearing)

        AudioDeviceType.AuxLine -> rememberVectorPainter(Icons.Default.Cable)

        // Any type not matched above falls through to the generic devices icon.
        AudioDeviceType.GenericUsb -> rememberVectorPainter(Icons.Default.Usb)

        else -> rememberVectorPainter(Icons.Default.Devices)
    }
}
