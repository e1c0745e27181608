/*
 * Shows the outcome of a failed call, either as a non-cancelable dialog for SPAM_608 when not
 * retrying, or as an inline layout with an icon, a title, caller details and Cancel/Retry buttons.
 * The view-model overload collects uiState and passes its fields to the stateless overload. It
 * also forwards the host lifecycle's ON_START and ON_STOP to the view model. The stateless
 * overload logs a screen view whenever callId or endReason changes. Each button callback logs a
 * tap, tagged with the screen name, the reason and the call id, before it runs the supplied
 * action.
 */
package com.evrevia.olelo.incall.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics as LocalExtraTokens
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.incall.CallEndReason
import com.evrevia.olelo.incall.CallFailedScreenViewModel

import common.AppButton as AppPrimaryButton
import com.evrevia.olelo.compose.views.AppNeutralButton as AppSecondaryButton
import common.OleloThemeTokens
import common.metaSemantics

/**
 * Binds the view model to the stateless overload; onDismissTapped is passed through unchanged,
 * while the other actions come from the view model.
 */
@Composable
internal fun CallFailedScreen(
    modifier: Modifier = Modifier,
    viewModel: CallFailedScreenViewModel,
    onDismissTapped: () -> Unit,
) {
    // rememberUpdatedState lets the observer, which is created once per lifecycleOwner, always
    // call the current view model's methods without being registered again when viewModel changes.
    val currentOnStart by rememberUpdatedState(viewModel::onStart)
    val currentOnStop by rememberUpdatedState(viewModel::onStop)
    val onCallAgainTapped by rememberUpdatedState(viewModel::onCallAgainTapped)
    val onTryWithCallerIdOffTapped by rememberUpdatedState(viewModel::onTryWithCallerIdOffTapped)
    // Collection pauses while the lifecycle is below STARTED, so the state shown after a resume is
    // the latest value emitted.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    CallFailedScreen(
        modifier = modifier,
        callId = uiState.callId,
        displayName = uiState.displayName,
        number = uiState.number,
        endReason = uiState.endReason,
        isRetrying = uiState.isRetrying,
        onCallAgain = onCallAgainTapped,
        onDismiss = onDismissTapped,
        onTryWithCallerIdOff = onTryWithCallerIdOffTapped,
    )

    // Forward start/stop of the hosting lifecycle to the view model.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner: if the owner changes, the old observer is disposed and a new one is
    // added to the new owner.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                currentOnStart()
            } else if (event == Lifecycle.Event.ON_STOP) {
                currentOnStop()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned result removes this same observer when the effect leaves composition, so it
        // never outlives the screen.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
}

/**
 * The action callbacks default to no-ops, so the screen can be rendered with state alone.
 */
@Composable
fun CallFailedScreen(
    modifier: Modifier = Modifier,
    callId: String,
    displayName: String?,
    number: String?,
    endReason: CallEndReason,
    isRetrying: Boolean,
    onCallAgain: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onTryWithCallerIdOff: () -> Unit = {},
) {
    // The dialog is used only for SPAM_608 while no retry is running; a SPAM_608 call with
    // isRetrying true falls through to the inline layout titled "retrying".
    val isFullscreenAlert = ((endReason == CallEndReason.SPAM_608) && !isRetrying)
    val extraTokens = LocalExtraTokens.current
    val screenName = if (isFullscreenAlert) {
        "popup call failed"
    } else {
        "call failed"
    }
    // This is an exhaustive when over the enum, so adding a CallEndReason value will not compile
    // until it is mapped here; the string is the component of every analytics event on this
    // screen.
    val reason: String = when (endReason) {
        CallEndReason.PEER_BUSY -> "busy"
        CallEndReason.SPAM_608 -> "608"
        CallEndReason.GENERIC_ERROR -> "notfound"
        CallEndReason.IO -> "i/o"
        CallEndReason.UNKNOWN -> "unknown"
    }
    // The bundle is rebuilt only when callId changes, so every tap handler shares one instance per
    // call.
    val callIdParams by remember(callId) { derivedStateOf { bundleOf("call_id" to callId) } }
    // The screen view is logged once for each callId/endReason pair; a change in isRetrying alone
    // does not log again, even though screenName depends on it.
    LaunchedEffect(callId, endReason) {
        extraTokens.logScreenView(
            screenName = screenName,
            component = reason,
            params = callIdParams,
        )
    }


    // The first matching branch wins, so isRetrying overrides every reason; for example, PEER_BUSY
    // while retrying shows "retrying", and GENERIC_ERROR or UNKNOWN shows call_cannot_connect.
    val title = when {
        isRetrying -> R.string.retrying
        endReason == CallEndReason.PEER_BUSY -> R.string.error_user_busy
        endReason == CallEndReason.IO -> R.string.call_disconnected
        else -> R.string.call_cannot_connect
    }

    if (isFullscreenAlert) {
        // Dismissing from the dialog logs "Cancel" with component "608" before it calls onDismiss.
        val onDismissAndAnalytics = {
            extraTokens.logTap(
                screenName = screenName,
                component = reason,
                elementName = "Cancel",
                callId = callId,
                elementParams = callIdParams,
            )
            onDismiss()
        }
        // The positive action logs "Call Again" and then calls onTryWithCallerIdOff, not
        // onCallAgain.
        val onClick = {
            extraTokens.logTap(
                screenName = screenName,
                component = reason,
                elementName = "Call Again",
                callId = callId,
                elementParams = callIdParams,
            )
            onTryWithCallerIdOff()
        }
        // The dialog is closed only through its dismiss or positive action.
        AppDialog(
            titleRes = R.string.dont_call_again,
            onDismiss = onDismissAndAnalytics,
            dismissButtonTextRes = R.string.cancel_call,
            header = { Text(text = stringResource(R.string.call_could_not_connect)) },
            textRes = R.string.spam_608_description,
            footerTextRes = R.string.caller_id_disclaimer,
            onConfirm = onClick,
            confirmButtonTextRes = R.string.call_again_caller_id_off,
        )
    } else {
        // With Arrangement.Bottom and a weighted Box, the details take all the free height and the
        // divider and buttons sit at the bottom.
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The same icon and "busy" description are used for every end reason.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_call_not_completed),
                        modifier = Modifier
                            .size(75.dp)
                            .alpha(0.55f),
                        contentDescription = "busy",
                        tint = OleloThemeTokens.colors.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = stringResource(id = title),
                        style = OleloThemeTokens.typography.titleLarge.copy(
                            color = OleloThemeTokens.colors.onSurface,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 30.sp
                        )
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // A null or empty displayName leaves out its Text entirely.
                    displayName?.let {
                        if (it.isNotEmpty()) {
                            Text(
                                text = it,
                                style = OleloThemeTokens.typography.bodyLarge.copy(
                                    color = OleloThemeTokens.colors.onSurface,
                                    fontWeight = FontWeight.Normal,
                                    textAlign = TextAlign.Center
                                )
                            )
                        }
                    }
                    // The 4dp spacer is added only together with a non-empty number, so no gap is
                    // left when the number is absent.
                    number?.let {
                        if (it.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = it,
                                style = OleloThemeTokens.typography.bodyMedium.copy(
                                    color = OleloThemeTokens.colors.onSurface,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center
                                )
                            )
                        }
                    }
                }
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Width is capped at 400dp, so on wide screens the buttons stay grouped in the
                // centre.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .widthIn(max = 400.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The tap is logged before onDismiss, so the event is recorded even if
                    // dismissing removes this composable.
                    val onCancelWithAnalytics = {
                        extraTokens.logTap(
                            screenName = screenName,
                            component = reason,
                            elementName = "Cancel",
                            callId = callId,
                            elementParams = callIdParams,
                        )
                        onDismiss()
                    }
                    // cancel
                    AppSecondaryButton(
                        onClick = onCancelWithAnalytics,
                        modifier = Modifier
                            .weight(1f)
                            .metaSemantics(mergeDescendants = true) { contentDescription = "cancel button" },
                    ) {
                        Text(text = stringResource(id = R.string.cancel_call))
                    }

                    // Retry appears only for PEER_BUSY and IO; for other reasons Cancel is the
                    // only weighted child and fills the row.
                    if ((endReason == CallEndReason.PEER_BUSY) || (endReason == CallEndReason.IO)) {
                        val onCallAgainWithAnalytics = {
                            extraTokens.logTap(
                                screenName = screenName,
                                component = reason,
                                elementName = "Retry Call",
                                callId = callId,
                                elementParams = callIdParams,
                            )
                            onCallAgain()
                        }

                        // The button is disabled while isRetrying, so another retry cannot be
                        // started until the current one reports back through uiState.
                        AppPrimaryButton(
                            onClick = onCallAgainWithAnalytics,
                            modifier = Modifier
                                .weight(1f)
                                .metaSemantics(mergeDescendants = true) { contentDescription = "retry button" },
                            enabled = !isRetrying,
                        ) {
                            Text(text = stringResource(id = R.string.retry))
                        }
                    }
                }
                // The bottom spacer keeps the buttons off the bottom edge of the screen.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}
