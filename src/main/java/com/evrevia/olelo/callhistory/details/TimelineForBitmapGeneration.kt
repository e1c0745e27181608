/*
 * Renders a call's share header and each of its timeline entries as separately captured bitmaps,
 * then hands them back as one ordered list. Each capturable box starts a capture once it is laid
 * out, stores the result in a shared set under a string key, and then drops out of composition.
 * Every successful capture calls onWaitSetComplete, which emits only when the set holds one bitmap
 * per entry plus the header. The list passed to onBitmapsCollected is ordered by those keys rather
 * than by position in the timeline.
 */
package com.evrevia.olelo.callhistory.details

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp

import com.evrevia.olelo.R

import common.TimeFormatter as DateTimeUtils
import common.TimelineItem
import common.toGroupAndRunningState

import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.CaptureController
import dev.shreyaspatil.capturable.controller.rememberCaptureController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A timeline of three entries yields four bitmaps, the header's first, delivered through
 * onBitmapsCollected.
 */
@Composable
fun TimelineForBitmapGeneration(
    uiState: CallLogScreenUiState,
    onBitmapsCollected: (List<Bitmap>) -> Unit
) {
    // Keyed on uiState, so a new state rebuilds the entry list and, through the key on the set
    // below, starts a fresh capture set.
    val entries = remember(uiState) { uiState.timeline.toList() }
    // One capture per timeline entry plus one for the header
    val entryCount = entries.size + 1
    // Header and item captures all add their (key, bitmap) pairs to this one set, so its size is
    // what signals that every capture is done.
    val orderedEntries = remember(entries) { mutableSetOf<Pair<String, Bitmap>>() }
    var alreadyEmitted by rememberSaveable { mutableStateOf(false) }
    // Both results go to every TimelineItem, so all entries share the same line state and items
    // state.
    val (lineState, itemsState) = entries.toGroupAndRunningState()

    val onWaitSetComplete = {
        if (entryCount == orderedEntries.size && !alreadyEmitted) {
            // The flag is raised before the callback, so a later completion that reaches this same
            // lambda sees it and returns without emitting again.
            alreadyEmitted = true
            val orderedBitmaps =
                orderedEntries.sortedWith { p1, p2 -> compareValues(p1.first, p2.first) }.map { p -> p.second }
            onBitmapsCollected(orderedBitmaps)
        }
    }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val controller = rememberCaptureController()
        // Set to false after the header capture, which removes the header box from composition on
        // the next recomposition.
        val isHeaderWaiting = remember { mutableStateOf(true) }
        // Recomputed only when the call duration changes, and shown in parentheses after the date.
        val userKey = remember(uiState.duration) { DateTimeUtils.formatDuration(uiState.duration) }
        if (isHeaderWaiting.value) {
            Box(
                modifier = Modifier
                    .capturable(controller)
                    .background(MaterialTheme.colorScheme.background)
                    .padding(top = 12.dp)
                    .onGloballyPositioned {
                        // A new coroutine is launched each time layout reports a position.
                        // runCatching swallows a failed capture, which leaves the header
                        // unrecorded and the flag still true.
                        CoroutineScope(Dispatchers.Main)
                            .launch {
                                runCatching {
                                    val headerBitmap = controller.captureAsync().await().asAndroidBitmap()
                                    isHeaderWaiting.value = false
                                    // The header is stored under an empty key so it sorts first
                                    val waitingBitmap = orderedEntries.firstOrNull { it.first.isEmpty() }
                                    // Only one header pair is kept, so repeated layout callbacks
                                    // cannot push the set past entries.size + 1.
                                    if (waitingBitmap == null) {
                                        orderedEntries.add(Pair("", headerBitmap))
                                    }
                                    onWaitSetComplete()
                                }
                            }
                    }
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.share_as_header_title),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = "${stringResource(R.string.share_as_date)} ${DateTimeUtils.formatDate(uiState.date)} ($userKey)",
                        modifier = Modifier.padding(start = 20.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // A saved contact shows its name followed by the number in parentheses. An
                    // unsaved contact shows just the number.
                    val logWith =
                        if (uiState.contact?.isContact == true) {
                            uiState.contact?.displayName + " (${uiState.number.orEmpty()})"
                        } else {
                            uiState.number.orEmpty()
                        }
                    Text(
                        text = "${stringResource(R.string.share_as_with)} $logWith",
                        modifier = Modifier.padding(start = 20.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
        // Each entry gets its own waiting flag and controller, so items capture and drop out
        // independently of the header and of each other.
        entries.map { entry ->
            val isWaitingItem = remember { mutableStateOf(true) }
            if (isWaitingItem.value) {
                val printController = remember(entry) { CaptureController() }
                Box(
                    modifier = Modifier
                        .capturable(printController)
                        .background(MaterialTheme.colorScheme.background)
                        .padding(top = 12.dp)
                ) {
                    // The font size falls back to 16 sp when uiState.fontSize is null.
                    TimelineItem(
                        modifier = Modifier.onGloballyPositioned {
                            // Layout callbacks can fire again before recomposition removes this
                            // box, so the flag is checked before another capture is started.
                            if (isWaitingItem.value) {
                                CoroutineScope(Dispatchers.Main)
                                    .launch {
                                        runCatching {
                                            val bitmap = printController.captureAsync().await().asAndroidBitmap()
                                            // The entry id is the sort key that onWaitSetComplete
                                            // uses to order the bitmaps.
                                            if (orderedEntries.none { it.first == entry.id }) {
                                                orderedEntries.add(Pair(entry.id, bitmap))
                                            }
                                            isWaitingItem.value = false
                                            onWaitSetComplete()
                                        }
                                    }
                            }
                        },
                        detailsState = entry,
                        userNumberState = itemsState,
                        fontSize = TextUnit((uiState.fontSize ?: 16).toFloat(), TextUnitType.Sp),
                        lineState = lineState
                    )
                }
            }
        }
    }
}
