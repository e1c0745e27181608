/*
 * Draws the outgoing-call screen with Jetpack Compose, from the moment the call is placed until it
 * connects, ends or is cancelled. The stateful overload collects the view model's UI state. An
 * Ended state becomes one of the finish, connected or disconnected callbacks, and an Active state
 * goes to a stateless overload that takes plain values and callbacks. The stateless overload
 * chooses a compact, expanded-landscape or expanded-portrait layout. Each layout is built from the
 * same pieces: a calling or ringing indicator, status text, name and number, an avatar, and
 * ActionButtons. ActionButtons owns the audio-route choice and the bottom sheet used to pick a
 * route. The stateful overload also forwards the host lifecycle's ON_START and ON_STOP events to
 * the view model.
 */
@file:OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)

package com.evrevia.olelo.incall.compose

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberStandardBottomSheetState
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberPermissionState
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics as LocalExtraTokens
import com.evrevia.olelo.incall.CallEndReason
import com.evrevia.olelo.incall.OutgoingCallScreenViewModel
import com.evrevia.olelo.incall.model.CallAudioState
import com.evrevia.olelo.incall.model.OutputAudioDevice
import common.isCompactScreen
import common.metaSemantics
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * Stateful entry point that ties the view model to the stateless screen. It maps each UI state to
 * navigation callbacks or to rendered content, and it keeps the view model informed of start and
 * stop lifecycle events for as long as it stays in composition.
 */
@Composable
fun OutgoingCallScreen(
        modifier: Modifier,
        viewModel: OutgoingCallScreenViewModel,
        onFinish: () -> Unit,
        onCallConnected: () -> Unit,
        onCallDisconnected: (String, String, Int) -> Unit
) {
    // The lifecycle observer below is keyed only on the lifecycle owner. Wrapping these method
    // references in rememberUpdatedState makes the observer call the current view model's methods,
    // even if a different view model instance arrives later, without re-registering the observer.
    val currentOnStart by rememberUpdatedState(viewModel::onStart)
    val currentOnStop by rememberUpdatedState(viewModel::onStop)
    // Collection pauses while the lifecycle is below STARTED, so no state updates reach the screen
    // while it is stopped.
    val uiState by viewModel.getUiState().collectAsStateWithLifecycle()
    val onVolumeChanged by rememberUpdatedState(viewModel::onVolumeChanged)
    val onOutputChanged by rememberUpdatedState(viewModel::onOutputChanged)
    val onEndCall by rememberUpdatedState(viewModel::onEndCall)
    val onMuteChanged by rememberUpdatedState(viewModel::onMuteChanged)

    // The delegated property is copied into a local val so that smart casts to Ended and Active
    // work inside the branches.
    when (val state = uiState) {
        is CallScreenUiState.Ended -> if (state.reason == CallEndReason.UNKNOWN) {
            // Ended without a known reason: either finish or hand over to the connected-call screen
            LaunchedEffect(uiState) { if (state.finished) onFinish() else onCallConnected() }
        } else {
            // Keyed on uiState, so the callback fires once for each distinct Ended state rather
            // than on every recomposition. A null reason is not equal to UNKNOWN and lands here
            // with code -1. For example, reason null gives onCallDisconnected(name, callId, -1).
            LaunchedEffect(uiState) { onCallDisconnected(state.name, state.callId, state.reason?.code ?: -1) }
        }
        is CallScreenUiState.Active -> {
            // A null number is replaced by an empty string. Ringing id and timeout are both null
            // when no ringing info exists, which makes CallingView show the calling animation
            // instead of the countdown ring. Ending the call first asks the view model to end this
            // call id and then finishes the screen.
            OutgoingCallScreen(
                modifier = modifier.navigationBarsPadding(),
                name = state.name,
                photo = state.photo,
                number = state.number ?: "",
                callId = state.callId,
                state = state.state,
                ringingId = state.ringing?.id,
                ringingTimeout = state.ringing?.timeout,
                outputDevices = state.outputDevices,
                onVolume = onVolumeChanged,
                onAudioRoute = { onOutputChanged(it) },
                onEnd = {
                    onEndCall(listOf(state.callId)); onFinish()
                },
                onMute = { callId, muted -> onMuteChanged(callId, muted) }
            )
        }
        else -> {}
    }

    // The observer is registered after the state branch, so it stays active whichever state is
    // shown.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner. When the owner changes, the old observer is removed in
    // onDispose and a new one is added to the new owner, so events are never delivered twice.
    DisposableEffect(lifecycleOwner) {
        val obs =
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) currentOnStart() else if (event == Lifecycle.Event.ON_STOP) currentOnStop()
                }
        // Adding an observer to a lifecycle that is already started replays ON_START to it, so
        // currentOnStart also runs when the screen first appears.
        lifecycleOwner.lifecycle.addObserver(obs)
        onDispose { lifecycleOwner.lifecycle.removeObserver(obs) }
    }
}

/**
 * Stateless overload that receives every value and callback from its caller, which keeps it usable
 * without a view model. The permission state defaults to the RECORD_AUDIO permission and is only
 * passed down to the action controls.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun OutgoingCallScreen(
        modifier: Modifier = Modifier,
        name: String?,
        photo: Uri?,
        number: String,
        callId: String,
        state: CallAudioState?,
        ringingId: Int?,
        ringingTimeout: Duration?,
        outputDevices: List<OutputAudioDevice>,
        permissionState: PermissionState = rememberPermissionState("android.permission.RECORD_AUDIO"),
        onVolume: (Float) -> Unit,
        onAudioRoute: (String) -> Unit,
        onEnd: () -> Unit,
        onMute: (String, Boolean) -> Unit
) {
    // When isCompactScreen() reports true, the fullscreen-photo layout is used whatever the
    // orientation; otherwise the screen's dp dimensions decide between the expanded layouts.
    if (isCompactScreen()) {
        CompactPortraitLayout(
                modifier = modifier,
                photo = photo,
                ringingId = ringingId,
                ringingTimeout = ringingTimeout,
                name = name,
                number = number,
                state = state,
                outputDevices = outputDevices,
                onAudioRoute = onAudioRoute,
                onVolume = onVolume,
                onEnd = onEnd,
                permissionState = permissionState,
                onMute = onMute,
                callId = callId
        )
    } else {
        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp
        val screenHeight = configuration.screenHeightDp

        // Strictly wider than tall counts as landscape. For example, 840x600 dp picks the
        // landscape layout, while a square 700x700 dp falls through to portrait.
        if (screenWidth > screenHeight) {
            // The expanded layouts pad for both the status and navigation bars here; the compact
            // layout receives the modifier without this padding.
            val baseModifier =
                    modifier.windowInsetsPadding(WindowInsets.statusBars)
                            .windowInsetsPadding(WindowInsets.navigationBars)
            ExpandedLandscapeLayout(
                    modifier = baseModifier,
                    photo = photo,
                    ringingId = ringingId,
                    ringingTimeout = ringingTimeout,
                    name = name,
                    number = number,
                    state = state,
                    outputDevices = outputDevices,
                    onAudioRoute = onAudioRoute,
                    onVolume = onVolume,
                    onEnd = onEnd,
                    permissionState = permissionState,
                    onMute = onMute,
                    callId = callId
            )
        } else {
            val baseModifier =
                    modifier.windowInsetsPadding(WindowInsets.statusBars)
                            .windowInsetsPadding(WindowInsets.navigationBars)
            ExpandedPortraitLayout(
                    modifier = baseModifier,
                    photo = photo,
                    ringingId = ringingId,
                    ringingTimeout = ringingTimeout,
                    name = name,
                    number = number,
                    state = state,
                    outputDevices = outputDevices,
                    onAudioRoute = onAudioRoute,
                    onVolume = onVolume,
                    onEnd = onEnd,
                    permissionState = permissionState,
                    onMute = onMute,
                    callId = callId
            )
        }
    }
}

/**
 * Phone-sized layout. A photo area fills all height left over above a divider and the
 * action-button bar, and the calling indicator, status text, name and number are stacked over that
 * photo area.
 */
@Composable
internal fun CompactPortraitLayout(
        modifier: Modifier,
        photo: Uri?,
        ringingId: Int?,
        ringingTimeout: Duration?,
        name: String?,
        number: String,
        state: CallAudioState?,
        outputDevices: List<OutputAudioDevice>,
        onAudioRoute: (String) -> Unit,
        onVolume: (Float) -> Unit,
        onEnd: () -> Unit,
        permissionState: PermissionState,
        onMute: (String, Boolean) -> Unit,
        callId: String
) {
    Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Column is arranged to the bottom, and weight(1f) makes this Box take every pixel not
        // used by the divider and ActionButtons. The action bar therefore keeps its natural height
        // and the photo area shrinks or grows.
        Box(modifier = modifier.weight(1f)) {
            ContactFullscreenAvatar(photo)

            // Calling status and contact info, laid over the fullscreen photo
            Column(
                    modifier = modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CallingView(
                    hasPhoto = photo != null,
                    ringingId = ringingId,
                    ringingTimeout = ringingTimeout
                )
                Spacer(modifier = Modifier.height(16.dp))
                // White text is used when a photo is present because it sits over the
                // scrim-darkened image; otherwise the theme's onBackground colour is used. This is
                // the same rule CallingView applies to the ring number.
                val textColor = if (photo != null) Color.White else MaterialTheme.colorScheme.onBackground
                Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    RingingCallingText(ringingId = ringingId, textColor = textColor)
                    NameAndNumberInfo(
                        name = name,
                        textColor = textColor,
                        number = number
                    )
                }
            }
        }

        Divider(modifier = Modifier.fillMaxWidth())
        ActionButtons(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 20.dp),
            state = state,
            outputDevices = outputDevices,
            onAudioRoute = onAudioRoute,
            onVolume = onVolume,
            onEnd = onEnd,
            permissionState = permissionState,
            onMute = onMute,
            callId = callId
        )
    }
}



/**
 * Wide landscape layout. The row is split roughly 63:37, with the calling indicator and status on
 * the left and a rounded info panel holding avatar, name, number and action buttons on the right.
 */
@Composable
internal fun ExpandedLandscapeLayout(
        modifier: Modifier,
        photo: Uri?,
        ringingId: Int?,
        ringingTimeout: Duration?,
        name: String?,
        number: String,
        state: CallAudioState?,
        outputDevices: List<OutputAudioDevice>,
        onAudioRoute: (String) -> Unit,
        onVolume: (Float) -> Unit,
        onEnd: () -> Unit,
        permissionState: PermissionState,
        onMute: (String, Boolean) -> Unit,
        callId: String
) {
    Row(
            modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            verticalAlignment = Alignment.CenterVertically
    ) {
        // The weights 0.63 and 0.37 add up to 1, so the two columns share the whole row width in
        // that ratio after padding.
        Column(
                modifier = Modifier.weight(0.63f).padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CallingView(
                hasPhoto = photo != null,
                ringingId = ringingId,
                ringingTimeout = ringingTimeout
            )
            RingingCallingText(ringingId = ringingId, textColor = MaterialTheme.colorScheme.onBackground)
        }

        // Right: info panel on a rounded surface
        Column(
                modifier =
                        Modifier.weight(0.37f)
                                .fillMaxHeight()
                                .padding(16.dp)
                                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(6.dp)),
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) lets the avatar and name block absorb the panel's spare height, which
            // pins ActionButtons to the panel's bottom edge.
            Column(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircleAvatar(modifier = Modifier, name = name, photo = photo)
                NameAndNumberInfo(
                    name = name,
                    textColor = MaterialTheme.colorScheme.onBackground,
                    number = number
                )
            }

            // Action row at the bottom of the info panel
            ActionButtons(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                state = state,
                outputDevices = outputDevices,
                onAudioRoute = onAudioRoute,
                onVolume = onVolume,
                onEnd = onEnd,
                permissionState = permissionState,
                onMute = onMute,
                callId = callId
            )
        }
    }
}

/**
 * Tall expanded layout. The calling indicator, status, name, number and avatar are centred in the
 * space above a full-width action strip.
 */
@Composable
internal fun ExpandedPortraitLayout(
        modifier: Modifier,
        photo: Uri?,
        ringingId: Int?,
        ringingTimeout: Duration?,
        name: String?,
        number: String,
        state: CallAudioState?,
        outputDevices: List<OutputAudioDevice>,
        onAudioRoute: (String) -> Unit,
        onVolume: (Float) -> Unit,
        onEnd: () -> Unit,
        permissionState: PermissionState,
        onMute: (String, Boolean) -> Unit,
        callId: String
) {
    Column(
            modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CallingView(
                hasPhoto = photo != null,
                ringingId = ringingId,
                ringingTimeout = ringingTimeout
            )
            RingingCallingText(ringingId = ringingId, textColor = MaterialTheme.colorScheme.onBackground)
            Spacer(modifier = Modifier.height(30.dp))
            NameAndNumberInfo(
                name = name,
                textColor = MaterialTheme.colorScheme.onBackground,
                number = number
            )
            Spacer(modifier = Modifier.height(16.dp))

            CircleAvatar(modifier = Modifier, name = name, photo = photo)
        }

        // Call action controls on a surface-coloured strip
        Box(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
            ActionButtons(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 20.dp),
                state = state,
                outputDevices = outputDevices,
                onAudioRoute = onAudioRoute,
                onVolume = onVolume,
                onEnd = onEnd,
                permissionState = permissionState,
                onMute = onMute,
                callId = callId
            )
        }
    }
}

/**
 * Draws a fixed 130 dp circular avatar, clipped to a circle over the background colour. The
 * drawing itself is handed to ContactAvatar at the same size.
 */
@Composable
internal fun CircleAvatar(modifier: Modifier, name: String?, photo: Uri?) {
    Box(
            modifier =
                    modifier
                            .size(130.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.background, CircleShape)
                            .aspectRatio(1f)
                            .metaSemantics { contentDescription = "avatar" },
            contentAlignment = Alignment.Center
    ) {
        ContactAvatar(name = name, photoUri = photo, size = 130.dp)
    }
}

/**
 * Draws nothing when there is no photo, so the parent's background shows through and the text uses
 * onBackground instead of white. A present photo is loaded asynchronously with Coil and cropped to
 * fill the area.
 */
@Composable
internal fun ContactFullscreenAvatar(photo: Uri?) {
    if (photo != null) {
        Image(
                painter = rememberAsyncImagePainter(photo),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
        )
        // Overlay that keeps the text above the photo readable
        Spacer(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.scrim))
    }
}

/**
 * OUTGOING_CALL is used both as the tracked event name and as the first argument to
 * UnifiedCallControlsRow, so changing it affects both.
 */
private val OUTGOING_CALL = "outgoing call"
private val AUDIO_ROUTE = "audio route"

/**
 * The name line is skipped when the name is null or empty. The number line is shown whenever the
 * number is non-null, even when it is empty. For example, a name of "" with number "555" shows
 * only the number, and an empty number still adds its 4 dp spacer and a blank line.
 */
@Composable
internal fun NameAndNumberInfo(
        name: String?,
        textColor: Color,
        number: String?
) {
    if (!name.isNullOrEmpty()) {
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = (name ?: ""),
            style =
                    MaterialTheme.typography.titleLarge.copy(
                        color = textColor,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
        )
    }

        if (number != null) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = number,
                style =
                        MaterialTheme.typography.bodyMedium.copy(
                            color = textColor,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
            )
        }
    }

/**
 * Call controls with route selection. This function owns the chosen output device and the request
 * to open the route picker, and it hands both to UnifiedCallControlsRow, which reports taps back
 * through the supplied lambdas.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ActionButtons(
        modifier: Modifier,
        state: CallAudioState?,
        outputDevices: List<OutputAudioDevice>,
        onAudioRoute: (String) -> Unit,
        onVolume: (Float) -> Unit,
        onEnd: () -> Unit,
        permissionState: PermissionState,
        onMute: (String, Boolean) -> Unit,
        callId: String
) {
    val analytics = LocalExtraTokens.current

    // Starting partially expanded with the hidden state allowed lets the sheet be opened from code
    // by show() and dismissed away again.
    val sheetState =
            rememberStandardBottomSheetState(initialValue = SheetValue.PartiallyExpanded, skipHiddenState = false)

    // The initial value comes from the state at first composition. Because the remember has no
    // key, later changes to state.outputAudioDevice do not reset it; only the two selection paths below
    // change it.
    var selectedOutputDevice by remember { mutableStateOf(state?.outputAudioDevice) }
    // rememberSaveable keeps an open picker request across configuration changes such as rotation.
    var isSheetVisible by rememberSaveable { mutableStateOf(false) }

    if (isSheetVisible && state != null) {
        // With two or fewer devices a tap simply toggles to the other route. For example, with
        // devices [earpiece, speaker] and earpiece selected, next is speaker and speaker's id is
        // routed. If nothing is selected yet, the first device is chosen. With an empty list, or a
        // single device that is already current, nothing is routed and only the request is
        // cleared.
        if (outputDevices.size <= 2) {
            // With at most two routes, switch straight to the other one instead of showing the selector
            val current = selectedOutputDevice
            val next = outputDevices.firstOrNull { it.id != current?.id }
            if (next != null) {
                selectedOutputDevice = next
                onAudioRoute(next.id)
            }
            // Clearing the flag during composition schedules a recomposition that skips this
            // branch, so each tap toggles exactly once.
            isSheetVisible = false
        } else {
            // This value is captured when the dialog branch enters composition. The dialog is
            // therefore given the device that was current when it opened, even if the call state
            // updates while it is showing. It is captured again the next time the branch is
            // entered.
            val initialOutputDevice by remember { mutableStateOf(state.outputAudioDevice) }
            AudioControlDialog(
                modifier = Modifier,
                state = initialOutputDevice,
                sheetState = sheetState,
                onDismiss = { isSheetVisible = false },
                onClick = {
                    analytics.trackEvent(OUTGOING_CALL, action = AUDIO_ROUTE)
                    selectedOutputDevice = it
                    onAudioRoute(it.id)
                    isSheetVisible = false
                },
                outputDevices = outputDevices,
            )

            // Keyed on Unit, so show() runs once each time the dialog branch enters composition
            // and animates the sheet in from its initial state.
            LaunchedEffect(Unit) { sheetState.show() }
        }
    }

    // The arguments are positional. The lambda only raises isSheetVisible, and the branch above
    // reacts to it on the next recomposition.
    if (state != null) UnifiedCallControlsRow(
        modifier,
        OUTGOING_CALL,
        callId,
        outputDevices,
        state,
        selectedOutputDevice,
        permissionState,
        onMute,
        { isSheetVisible = true },
        onEnd,
        null,
        null
    )
}

/**
 * Shows the ringing string whenever a ringing id is present, and the calling string otherwise,
 * independently of whether a timeout is known.
 */
@Composable
internal fun RingingCallingText(ringingId: Int?, textColor: Color) {
    val text =
            if (ringingId != null) {
                stringResource(R.string.ringing)
            } else {
                stringResource(R.string.calling)
            }

    val baseStyle = MaterialTheme.typography.bodyLarge

    val style =
            baseStyle.copy(
                    color = textColor,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 30.sp
            )

    Text(text = text, style = style)
}

/**
 * Endless four-step frame animation that plays the drawables in the order 1, 2, 3, 2, so it rocks
 * back and forth instead of jumping from the last frame to the first.
 */
@Composable
internal fun CallingAnimatedView() {
    var frameIndex by remember { mutableStateOf(0) }
    // The list is never reassigned, so the mutableStateOf wrapper only serves to keep the same
    // list across recompositions.
    val frames by remember { mutableStateOf(listOf(1, 2, 3, 2)) }

    val currentFrame =
            when (frames[frameIndex]) {
                1 -> R.drawable.outgoing_calling_1
                2 -> R.drawable.outgoing_calling_2
                else -> R.drawable.outgoing_calling_3
            }

    // AnimatedContent crossfades whenever the drawable id changes, so each step blends into the
    // next instead of snapping.
    AnimatedContent(
            targetState = currentFrame,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "calling animation"
    ) { frame -> Image(painter = painterResource(frame), contentDescription = null) }

    // Keyed on frameIndex, so each advance cancels this effect and starts a new one, forming a
    // one-second loop. The modulo 4 matches the list size; for example, index 3 wraps to (3 + 1) %
    // 4 = 0.
    LaunchedEffect(frameIndex) {
        delay(1.seconds)
        frameIndex = (frameIndex + 1) % 4
    }
}

/**
 * Countdown ring for the ringing phase, with the ringing id printed in its centre. The progress
 * value lives in this composable and is driven by the effect below.
 */
@Composable
internal fun RingingAnimatedView(ringingId: Int?, textColor: Color, ringingTimeout: Duration) {
    Box(modifier = Modifier.size(75.dp)) {
        var progress by remember { mutableStateOf(0f) }

        CircularProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 6.dp,
            trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f),
            strokeCap = StrokeCap.Round
        )

        Text(
            text = ringingId.toString(),
            modifier = Modifier.align(Alignment.Center),
            style =
                    MaterialTheme.typography.bodyMedium.copy(
                        color = textColor,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 38.sp
                    )
        )

        // Fills the ring over the ringing timeout minus one second, in 10 ms steps
        LaunchedEffect(key1 = ringingId) {
            // Restarts from empty whenever the ringing id changes. For example, a 30 s timeout
            // gives durationMs = 29000, and each 10 ms step adds about 0.00034. The ring fills
            // after 2900 steps, and since each step also waits 10 ms, this takes at least 29 s of
            // wall time.
            progress = 0f
            val durationMs = (ringingTimeout - 1.seconds).inWholeMilliseconds
            var elapsed = 0
            val step = 10

            while (progress < 1f) {
                elapsed += step
                // Capping at 1 makes the last step land exactly on full, which also ends the loop.
                progress = (elapsed.toFloat() / durationMs).coerceAtMost(1f)
                delay(step.milliseconds)
            }
        }
    }
}

/**
 * Shows the countdown ring only when both the ringing id and the timeout are known; otherwise it
 * shows the looping calling animation. The ring number is white over a photo and uses onBackground
 * otherwise.
 */
@Composable
internal fun CallingView(
        hasPhoto: Boolean,
        ringingId: Int?,
        ringingTimeout: Duration?
) {
    val textColor =
            if (hasPhoto) Color.White else MaterialTheme.colorScheme.onBackground
    if (ringingId != null && ringingTimeout != null) {
        RingingAnimatedView(
                ringingId = ringingId,
                textColor = textColor,
                ringingTimeout = ringingTimeout
        )
    } else {
        CallingAnimatedView()
    }
}
