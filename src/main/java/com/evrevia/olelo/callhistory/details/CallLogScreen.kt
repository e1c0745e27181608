/*
 * Shows the details of one call-history entry: a header with avatar or spam badge, name, number
 * and a call button, then the call's transcript. CallLogScreen collects the view model's state and
 * passes it, with the view model's action callbacks, into CallLogContent. CallLogContent keeps its
 * own saveable flags for dialogs, sheets and confirmation toasts, and uses else-if chains so only
 * one of each group shows at a time. Sharing as text goes straight to the share callback. Sharing
 * as image or PDF first sets a flag that swaps the transcript for a bitmap-rendering timeline,
 * which calls back with the bitmaps.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evrevia.olelo.callhistory.details

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.details.CallLogScreenUiState.Companion.ShareType
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.compose.views.AppDialog
import common.AppButton
import common.AppButtonDefaults
import com.evrevia.olelo.incall.compose.ContactAvatar
import common.MoreOptionsSheet
import o.ResolvedName
import common.ShareTypeSheet
import common.TimeFormatter
import common.TranscriptList
import common.isCompactScreen
import common.metaSemantics
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ---- CallLogScreen ----
 * Note: A View for call history details
 */
@Composable
fun CallLogScreen(
    modifier: Modifier,
    viewModel: CallLogScreenViewModel,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen stops reading state updates in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberUpdatedState keeps the share and call references current, so the lambdas handed down
    // always reach the latest view model methods, even after a recomposition with a new view
    // model.
    val currentShareTranscript by rememberUpdatedState(viewModel::onShareTranscript)
    val onCallTap by rememberUpdatedState(viewModel::onCallTapped)

    // The block, unblock and not-spam actions are passed as plain method references; the dialogs
    // and sheets below decide when they fire.
    CallLogContent(
        modifier = modifier,
        state = uiState,
        onCallTap = onCallTap,
        onBlock = viewModel::onCallerBlocked,
        onUnblock = viewModel::onCallerUnblocked,
        onNotSpam = viewModel::onMarkNotSpam,
        onDismiss = { viewModel.onMoreOptionsDismissed() },
        onRated = { viewModel.onCallRated(it) },
        onShare = { bitmaps, shareType -> currentShareTranscript(bitmaps, shareType) },
        onDelete = { viewModel.onDeleteTranscript() },
    )
}

/**
 * ---- CallLogContent ----
 * Main composable: takes the uiState and the call-interaction callbacks and composes the header,
 * the confirmation dialogs, the option sheets and the caption/transcript area.
 */
@Composable
private fun CallLogContent(
    modifier: Modifier,
    state: CallLogScreenUiState,
    onDismiss: () -> Unit = {},
    onRated: (Int) -> Unit = {},
    onShare: (List<Bitmap>?, ShareType) -> Unit = { _, _ -> },
    onCallTap: () -> Unit = {},
    onDelete: () -> Unit = {},
    onBlock: () -> Unit = {},
    onUnblock: () -> Unit = {},
    onNotSpam: () -> Unit = {},
) {
    // The analytics instance comes from a composition local, so it must be provided higher in the
    // tree.
    val analytics = LocalAnalytics.current
    // This scope is tied to this composition and runs the suspend hide() animations of both bottom
    // sheets.
    val scope = rememberCoroutineScope()

    // While true, the body renders TimelineForBitmapGeneration in place of the transcript list;
    // the callback resets it once bitmaps are delivered. The flag is saveable, so it survives
    // configuration changes.
    var generateBitmaps by rememberSaveable { mutableStateOf(false) }
    var showDeleteDialog by rememberSaveable { mutableStateOf(false) }
    var showBlockDialog by rememberSaveable { mutableStateOf(false) }
    var showBlockedConfirmation by rememberSaveable { mutableStateOf(false) }
    var showRatingDialog by rememberSaveable { mutableStateOf(false) }
    var showRatingSaved by rememberSaveable { mutableStateOf(false) }
    // Kept as a MutableState object rather than a delegate, so it is read and written through
    // .value, including from the sheet-dismiss coroutine.
    val showShareOptions = rememberSaveable { mutableStateOf(false) }
    // Set to IMAGE or PDF just before bitmap generation starts; if it is still null when bitmaps
    // arrive, IMAGE is used.
    var shareType by rememberSaveable { mutableStateOf<ShareType?>(null) }
    // Keyed on state, so it is re-created from state.showMoreOptions whenever the ui state
    // changes; it only mirrors the view model and is closed through onDismiss.
    val showMoreOptions by rememberSaveable(state) { mutableStateOf(state.showMoreOptions) }

    // Starts partly expanded; skipHiddenState = false lets hide() take the sheet fully off screen.
    val sheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded,
        skipHiddenState = false,
    )
    // The share sheet uses its own state so hiding one sheet never animates the other.
    val shareSheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded,
        skipHiddenState = false,
    )

    // hide() suspends until the slide-out finishes, and only then does onDismiss tell the view
    // model to drop showMoreOptions, so the sheet is not removed from composition mid-animation.
    val dismissMoreOptionsSheet: () -> Unit = {
        scope.launch {
            sheetState.hide()
            onDismiss()
        }
    }
    // Same order as above: the share sheet animates away before its flag is cleared.
    val dismissShareOptionsSheet: () -> Unit = {
        scope.launch {
            shareSheetState.hide()
            showShareOptions.value = false
        }
    }

    // Null callInfo counts as not a contact, which selects the number wording in the block dialog.
    val isContact = state.callInfo?.isContact == true

    // The chain shows at most one dialog, with rating first, then delete, then block. Each branch
    // closes the more-options sheet, so a dialog never sits on top of it.
    if (showRatingDialog) {
        dismissMoreOptionsSheet()
        // On a rating the value goes to onRated, the dialog closes and the rating-saved toast is
        // raised; the dialog's second callback argument is ignored.
        RateCallDialog(
            state.callId,
            state.rating,
            onRatingConfirmed = { rating, _ ->
                onRated(rating)
                showRatingDialog = false
                showRatingSaved = true
            },
            onDismiss = { _ -> showRatingDialog = false },
        )
    } else if (showDeleteDialog) {
        dismissMoreOptionsSheet()
        // LaunchedEffect(Unit) runs once each time this branch enters composition, so the screen
        // view is tracked once per dialog opening, not on every recomposition.
        LaunchedEffect(Unit) {
            analytics.trackScreen("popup delete transcript", parentScreen = "history call details")
        }
        // Prefers the resolved name, then the raw name, then an empty string, so the message
        // always gets a format argument. For example, null callInfo with name "x" gives "x".
        val displayName = state.callInfo?.displayName ?: state.name ?: ""
        DestructiveActionConfirmationDialog(
            R.string.delete_transcript_title,
            stringResource(R.string.delete_transcript_message, displayName),
            R.string.delete,
            onConfirm = {
                onDelete()
                showDeleteDialog = false
            },
            onDismiss = {
                analytics.trackAction(
                    "popup delete transcript",
                    action = "cancel",
                    parentScreen = "history call details",
                )
                showDeleteDialog = false
            },
        )
    } else if (showBlockDialog) {
        // Closes the more-options sheet while the block dialog is up.
        dismissMoreOptionsSheet()
        LaunchedEffect(Unit) {
            analytics.trackScreen(
                if (isContact) "popup block contact" else "popup block number",
                parentScreen = "history call details",
            )
        }
        // The button and title wording depend on whether the caller is a saved contact; the
        // message text is the same in both cases.
        val confirmRes = if (isContact) R.string.block_contact else R.string.block_number
        val titleRes = if (isContact) R.string.block_contact_q else R.string.block_number_q
        val message = stringResource(R.string.block_contact_message)
        // Confirming tracks the action, calls onBlock, closes the dialog and raises the blocked
        // toast in a single step.
        DestructiveActionConfirmationDialog(
            titleRes,
            message,
            confirmRes,
            onConfirm = {
                analytics.trackAction(
                    if (isContact) "popup block contact" else "popup block number",
                    action = "block",
                    parentScreen = "history call details",
                )
                onBlock()
                showBlockDialog = false
                showBlockedConfirmation = true
            },
            onDismiss = {
                analytics.trackAction(
                    if (isContact) "popup block contact" else "popup block number",
                    action = "cancel",
                    parentScreen = "history call details",
                )
                showBlockDialog = false
            },
        )
    }

    // Sub-Header, details, transcript
    Column {
        // The header is always shown above the divider, whatever the body below is showing.
        CallLogDetailsHeader(
            state.callInfo,
            state.name,
            state.photo,
            state.isSpam,
            state.isBlocked,
            onCallTap,
        )

        Divider(Modifier.fillMaxWidth())

        // -------------------------------------------------------------------
        //                       Body Compose
        // -------------------------------------------------------------------
        Box(modifier.fillMaxSize()) {
            // During image or PDF export the transcript list is swapped for the bitmap timeline
            // and the share sheet flag is cleared. The callback passes the bitmaps on with the
            // chosen type, or IMAGE if none was set, then ends generation.
            if (generateBitmaps) {
                showShareOptions.value = false
                TimelineForBitmapGeneration(state) {
                    onShare(it, shareType ?: ShareType.IMAGE)
                    generateBitmaps = false
                }
            } else {
                // Normal path: the transcript, or the empty message once loading has finished.
                CallLogCaptionsList(state)
            }

            // Rating saved / blocked confirmation
            if (showRatingSaved) {
                // The rating-saved toast takes priority over the blocked toast; its callback
                // clears only its own flag.
                ThumbsUpConfirmation(
                    Modifier.align(Alignment.BottomCenter),
                    { showRatingSaved = false },
                    R.string.rating_saved,
                )
            } else if (showBlockedConfirmation) {
                // The wording is chosen from the current isBlocked when this composes, so it
                // follows whatever block state the view model reports after the action.
                val pluralRes = if (state.isBlocked) {
                    R.plurals.numbers_have_been_blocked
                } else {
                    R.plurals.numbers_have_been_unblocked
                }
                val displayName = state.callInfo?.displayName ?: state.name ?: ""
                // Quantity 1 selects the singular form, and the display name fills the format
                // argument.
                ThumbsUpConfirmation(
                    Modifier.align(Alignment.BottomCenter),
                    { showBlockedConfirmation = false },
                    pluralStringResource(pluralRes, 1, displayName),
                )
            }

            // More options
            if (showMoreOptions) {
                // The lambdas, in order, handle rate, share, delete, mark not spam, and block or
                // unblock. The more-options sheet wins over the share sheet and the loading
                // overlay in this chain.
                MoreOptionsSheet(
                    state,
                    sheetState,
                    dismissMoreOptionsSheet,
                    {
                        analytics.trackAction("history call details", action = "rate call")
                        // Only raises the flag; the rating-dialog branch above closes the sheet
                        // itself.
                        showRatingDialog = true
                    },
                    {
                        analytics.trackAction("history call details", action = "share transcript")
                        // The share sheet can appear only after the view model clears
                        // showMoreOptions through onDismiss, because the more-options branch comes
                        // first in this chain.
                        dismissMoreOptionsSheet()
                        showShareOptions.value = true
                    },
                    {
                        analytics.trackAction("history call details", action = "delete")
                        showDeleteDialog = true
                    },
                    {
                        // Not-spam has no confirmation dialog; the sheet closes and the view model
                        // is told at once.
                        dismissMoreOptionsSheet()
                        onNotSpam()
                        analytics.trackAction("history call details", action = "mark not spam")
                    },
                    {
                        // Unblocking acts at once and shows the toast; blocking first goes through
                        // the confirmation dialog.
                        if (state.isBlocked) {
                            dismissMoreOptionsSheet()
                            analytics.trackAction("history call details", action = "unblock")
                            onUnblock()
                            showBlockedConfirmation = true
                        } else {
                            analytics.trackAction("history call details", action = "block")
                            showBlockDialog = true
                        }
                    },
                )
                // The key is a remembered, unchanging object, so this runs once each time the
                // sheet enters composition and expands it from partly expanded after a 50 ms
                // pause.
                LaunchedEffect(shareSheetState) {
                    delay(50L)
                    sheetState.expand()
                }
            } else if (showShareOptions.value) {
                // Share options
                ShareTypeSheet(
                    shareSheetState,
                    dismissShareOptionsSheet,
                    {
                        // Text sharing needs no bitmaps, so null is passed and the sheet closes at
                        // once.
                        onShare(null, ShareType.TEXT)
                        showShareOptions.value = false
                    },
                    {
                        // Sets the type before the flag, so the generation callback reads IMAGE;
                        // the sheet flag is then cleared by the body branch.
                        shareType = ShareType.IMAGE
                        generateBitmaps = true
                    },
                    {
                        // Same path as image export, but the bitmaps are delivered with the PDF
                        // type.
                        shareType = ShareType.PDF
                        generateBitmaps = true
                    },
                )
            } else if (state.loading) {
                // The loading overlay shows only when no sheet is open, and it covers the
                // transcript area with the background colour.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background)
                        // Swallows taps while loading
                        .clickable { },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The indicator's width is fixed at 64 dp.
                    CircularProgressIndicator(Modifier.width(64.dp))
                }
            }
        }
    }
}

/**
 * ---- TimelineEventsHeader ----
 * Note: Shows the call date and, when known, the call duration
 */
@Composable
private fun TimelineEventsHeader(
    modifier: Modifier = Modifier,
    style: TextStyle,
    state: CallLogScreenUiState,
) {
    // The formatted duration is recomputed only when state.duration changes. An empty result drops
    // the brackets, so the text is either the date alone or the date followed by the duration in
    // brackets.
    val duration = rememberSaveable(state.duration) { TimeFormatter.formatDuration(state.duration) }

    Spacer(
        modifier = Modifier.height(16.dp)
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .metaSemantics(true) { testTag = "call log time" },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = TimeFormatter.formatDate(LocalContext.current, state.date) +
                if (duration.isNotEmpty()) " ($duration)" else "",
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = style,
        )
    }

    Spacer(
        modifier = Modifier.height(20.dp)
    )
}

/**
 * ---- CallLogCaptionsList ----
 * Note: Shows the call captions/transcript, or an empty message once loading is done
 */
@Composable
private fun CallLogCaptionsList(
    state: CallLogScreenUiState,
) {
    // Compact screens get the smaller typography for both captions and the header.
    val captionStyle = if (isCompactScreen()) {
        MaterialTheme.typography.bodyLarge
    } else {
        MaterialTheme.typography.titleMedium
    }
    val headerStyle = if (isCompactScreen()) {
        MaterialTheme.typography.bodySmall
    } else {
        MaterialTheme.typography.bodyMedium
    }

    // A fontSize set in the state overrides the style's size, taken in sp. For example, a null
    // fontSize uses the caption style's own sp value.
    if (state.captions.isNotEmpty()) {
        // Transcript
        TranscriptList(
            Modifier.fillMaxSize(),
            TextUnit(state.fontSize ?: captionStyle.fontSize.value, TextUnitType.Sp),
            state.captions,
            header = {
                TimelineEventsHeader(style = headerStyle, state = state)
            },
        )
    } else if (!state.loading) {
        // No transcript
        Box(
            modifier = Modifier
                .fillMaxSize()
                .animateContentSize(),
            contentAlignment = Alignment.Center,
        ) {
            // With no captions, the date header is pinned to the top and the no-captions message
            // is centred. When loading is still in progress nothing is drawn here, and the overlay
            // in CallLogContent covers the area.
            TimelineEventsHeader(
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 16.dp),
                headerStyle,
                state,
            )
            Text(
                text = stringResource(R.string.no_captions),
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .metaSemantics { testTag = "call log transcript empty" },
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * ---- CallLogDetailsHeader ----
 * Composable content of call details header: avatar or spam badge, title, number,
 * blocked notice and the call button
 */
@Composable
private fun CallLogDetailsHeader(
    callInfo: ResolvedName?,
    name: String?,
    photo: Uri?,
    isSpam: Boolean,
    isBlocked: Boolean,
    onCallTap: () -> Unit,
) {
    // The title style's size is the starting point for the shared fontSize below.
    val titleStyle = MaterialTheme.typography.bodyLarge
    // Shared by title, sub-title and call button; shrunk until the texts fit
    var fontSize by remember { mutableStateOf(titleStyle.fontSize) }
    // Title and number are drawn only once this is true, so the shrinking steps of fontSize are
    // never visible. It is never reset to false.
    var readyToDraw by remember { mutableStateOf(false) }

    // For spam, an external callInfo adds its name as the source; otherwise the generic spam text
    // is used. For non-spam callers the title is the resolved name, which may be null and then
    // shows as empty.
    val title = if (isSpam) {
        if (callInfo != null && callInfo.isExternal) {
            stringResource(R.string.spam_likely_source, callInfo.displayName)
        } else {
            stringResource(R.string.spam_likely)
        }
    } else {
        callInfo?.displayName
    }

    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 56.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The first two space-separated words become first and last name for the avatar. For
        // example, "Ana Maria Lopez" gives "Ana" and "Maria"; a null name gives two empty strings.
        val nameParts = callInfo?.displayName?.split(" ") ?: emptyList()
        val names = mutableListOf<String>()
        names.add(nameParts.firstOrNull() ?: "")
        names.add(if (nameParts.size > 1) nameParts[1] else "")

        // Spam callers get a warning badge in place of the contact avatar.
        if (isSpam) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.errorContainer),
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_warn),
                    contentDescription = "likely spam",
                    modifier = Modifier
                        .size(32.dp)
                        .align(Alignment.Center),
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.error),
                )
            }
        } else {
            // Blocked callers get a Block icon badge on the avatar.
            ContactAvatar(
                firstName = names[0],
                lastName = names[1],
                photoUri = photo,
                size = 72.dp,
                badge = if (isBlocked) rememberVectorPainter(Icons.Default.Block) else null,
            )
        }

        // Title
        if (callInfo != null || isSpam) {
            // The title row exists only when there is a resolved name or the call is spam.
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = title ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
                    .drawWithContent {
                        if (readyToDraw) {
                            drawContent()
                        }
                    }
                    .metaSemantics { testTag = "call log title" },
                textAlign = TextAlign.Center,
                maxLines = 2,
                onTextLayout = {
                    val overflowing = it.didOverflowWidth || it.didOverflowHeight
                    val minFontSize = 9.sp
                    if (overflowing) {
                        // Each overflowing layout cuts fontSize by 10%, which recomposes and lays
                        // out again until the text fits or reaches the 9 sp floor. For example, 16
                        // sp goes 14.4, 12.96, 11.66, 10.50, 9.45, and the next step, 8.50, is
                        // clamped to 9.
                        if (fontSize > minFontSize) {
                            val reduced = fontSize * 0.9
                            if (reduced <= minFontSize) {
                                fontSize = minFontSize
                                readyToDraw = true
                            } else {
                                fontSize = reduced
                            }
                        } else {
                            readyToDraw = true
                        }
                    } else {
                        readyToDraw = true
                    }
                },
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = fontSize,
                    lineHeight = fontSize,
                    fontWeight = FontWeight.Bold,
                    color = if (isSpam) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                ),
            )
        }

        // Number
        if (name != null && (isSpam || callInfo != null && callInfo.isExternal)) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = name,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
                    .drawWithContent {
                        if (readyToDraw) {
                            drawContent()
                        }
                    }
                    .metaSemantics { testTag = "call log sub-title" },
                textAlign = TextAlign.Center,
                maxLines = 1,
                onTextLayout = {
                    val overflowing = it.didOverflowWidth || it.didOverflowHeight
                    val minFontSize = 9.sp
                    if (overflowing) {
                        // Same shrink loop as the title, but with one line allowed. It writes the
                        // same fontSize, so an overflowing number shrinks the title and the call
                        // button too.
                        if (fontSize > minFontSize) {
                            val reduced = fontSize * 0.9
                            if (reduced <= minFontSize) {
                                fontSize = minFontSize
                                readyToDraw = true
                            } else {
                                fontSize = reduced
                            }
                        } else {
                            readyToDraw = true
                        }
                    } else {
                        readyToDraw = true
                    }
                },
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = fontSize,
                    lineHeight = fontSize,
                    fontWeight = FontWeight.Bold,
                    color = if (isSpam) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                ),
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // The blocked notice uses the contact wording only when callInfo is a contact; null
        // callInfo uses the number wording.
        if (isBlocked) {
            Text(
                text = stringResource(
                    if (callInfo != null && callInfo.isContact) {
                        R.string.you_have_blocked_incoming_calls_from_contact
                    } else {
                        R.string.you_have_blocked_incoming_calls_from_number
                    }
                ),
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 3,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(modifier = Modifier.height(12.dp))
        }

        // Call button
        AppButton(
            modifier = Modifier
                .fillMaxWidth()
                .metaSemantics(true) { testTag = "call log call" },
            onClick = { onCallTap() },
        ) {
            // The call button's label uses the shared fontSize, so it shrinks along with the title
            // and number.
            Text(stringResource(R.string.call), fontSize = fontSize)
        }

        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * ---- DestructiveActionConfirmationDialog ----
 * Confirmation dialog with a destructive confirm button and a cancel button
 */
@Composable
private fun DestructiveActionConfirmationDialog(
    titleRes: Int,
    message: String,
    confirmRes: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside does not dismiss the dialog; it closes only through the cancel or confirm
    // callbacks.
    AppDialog(
        title = stringResource(titleRes),
        confirmButtonColors = AppButtonDefaults.destructiveColors(),
        dismissButtonTextRes = R.string.cancel,
        onDismiss = { onDismiss() },
        onConfirm = { onConfirm() },
        text = message,
        confirmButtonTextRes = confirmRes,
    )
}
