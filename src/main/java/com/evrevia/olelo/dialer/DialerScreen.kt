/*
 * The dialer: an entry field, the keypad, and the voicemail, call and erase keys. Each key tap plays
 * its tone through the view model and adds its character to the field; call places the call to
 * what was typed (with nothing typed, the view model fills in the last number called). A number
 * the view model puts in its state (a redial, a tel: link, "" to clear) replaces the field. While
 * the permissions are missing, the explainer sheet is shown first. The three window layouts arrange
 * the same parts.
 */
package com.evrevia.olelo.dialer

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.PermissionsManager
import com.evrevia.olelo.R
import common.AdaptiveLayout
import common.metaSemantics

/**
 * Each string is one keypad row, read left to right, and Keypad draws one key per char; for
 * example, "*0#" is the bottom row.
 */
private val KEYS = listOf("123", "456", "789", "*0#")

/**
 * The typed number lives in local saveable state, not in the view model. The view model gets each
 * tapped char and the final string to dial, and it can overwrite the field by putting a number in
 * its state.
 */
@Composable
fun DialerScreen(
    modifier: Modifier = Modifier,
    viewModel: DialerScreenViewModel,
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the number across configuration changes, so rotating between the
    // layouts below keeps what was typed.
    var typed by rememberSaveable { mutableStateOf("") }
    // Keyed on state.number: each new value overwrites the field once, and null leaves the field
    // alone. If the same number is emitted twice in a row the effect does not run again, so edits
    // made after the first one are kept.
    LaunchedEffect(state.number) {
        state.number?.let { typed = it }
    }

    // The explainer is composed alongside the layout, not instead of it, so the dialer stays
    // composed beneath it.
    if (state.showPermissionsExplainer) {
        DialerPermissionsExplainer(
            permissions = PermissionsManager.PERMISSIONS,
            onReadyTap = viewModel::onGetStarted,
        )
    }

    // The three branches differ only in the landscape flag and in the callback classes, each of
    // which forwards to the same view model method. typed and its setter are shared by all three,
    // so switching layouts keeps the number.
    AdaptiveLayout(
        compactPortrait = {
            DialerLayout(
                modifier = modifier.fillMaxSize(),
                landscape = false,
                typed = typed,
                onTyped = { typed = it },
                showReturnToCall = state.linphoneReady,
                anchors = viewModel.tutorialAnchorPositionState,
                onEraseAll = CompactPortraitOnEraseAll(viewModel),
                onCharTap = CompactPortraitOnCharTap(viewModel),
                onReturnToCall = CompactPortraitOnReturnToCall(viewModel),
                onDial = CompactPortraitOnDial(viewModel),
                onVoicemail = CompactPortraitOnVoicemail(viewModel),
            )
        },
        expandedLandscape = {
            DialerLayout(
                modifier = modifier.fillMaxSize(),
                landscape = true,
                typed = typed,
                onTyped = { typed = it },
                showReturnToCall = state.linphoneReady,
                anchors = viewModel.tutorialAnchorPositionState,
                onEraseAll = ExpandedLandscapeOnEraseAll(viewModel),
                onCharTap = ExpandedLandscapeOnCharTap(viewModel),
                onReturnToCall = ExpandedLandscapeOnReturnToCall(viewModel),
                onDial = ExpandedLandscapeOnDial(viewModel),
                onVoicemail = ExpandedLandscapeOnVoicemail(viewModel),
            )
        },
        expandedPortrait = {
            DialerLayout(
                modifier = modifier.fillMaxSize(),
                landscape = false,
                typed = typed,
                onTyped = { typed = it },
                showReturnToCall = state.linphoneReady,
                anchors = viewModel.tutorialAnchorPositionState,
                onEraseAll = ExpandedPortraitOnEraseAll(viewModel),
                onCharTap = ExpandedPortraitOnCharTap(viewModel),
                onReturnToCall = ExpandedPortraitOnReturnToCall(viewModel),
                onDial = ExpandedPortraitOnDial(viewModel),
                onVoicemail = ExpandedPortraitOnVoicemail(viewModel),
            )
        },
    )
}

/** In landscape the field and the action keys sit beside the keypad, else above and below it. */
@Composable
private fun DialerLayout(
    modifier: Modifier,
    landscape: Boolean,
    typed: String,
    onTyped: (String) -> Unit,
    showReturnToCall: Boolean,
    anchors: app.TutorialAnchorPositionState,
    onEraseAll: () -> Unit,
    onCharTap: (Char) -> Unit,
    onReturnToCall: () -> Unit,
    onDial: (String) -> Unit,
    onVoicemail: () -> Unit,
) {
    // Each part is a composable lambda, so the two arrangements below can place the same field,
    // keypad and actions in different containers.
    val field = @Composable {
        NumberField(typed = typed, showReturnToCall = showReturnToCall, onReturnToCall = onReturnToCall)
    }
    // A key tap first appends the key to the field, then passes the char to the view model; for
    // example, typed "12" plus key 3 gives "123".
    val keypad = @Composable {
        Keypad(onKey = { key -> onTyped(typed + key); onCharTap(key) })
    }
    // Dial sends the current text, even when it is empty. Erase drops the last char, and on an
    // empty field dropLast leaves "". A long press clears the field before telling the view model.
    val actions = @Composable {
        ActionKeys(
            anchors = anchors,
            onVoicemail = onVoicemail,
            onDial = { onDial(typed) },
            onErase = { onTyped(typed.dropLast(1)) },
            onEraseAll = { onTyped(""); onEraseAll() },
        )
    }
    // In landscape the field and the actions are stacked in the left half and the keypad is
    // centred in the right; both halves have weight 1f, so they are equal.
    if (landscape) {
        Row(modifier = modifier.padding(24.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                field()
                actions()
            }
            Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) { keypad() }
        }
    } else {
        // In portrait the field, keypad and actions run top to bottom, spread by SpaceEvenly over
        // the height given.
        Column(
            modifier = modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceEvenly,
        ) {
            field()
            keypad()
            actions()
        }
    }
}

/**
 * The return-to-call button appears above the number only while showReturnToCall is true.
 */
@Composable
private fun NumberField(typed: String, showReturnToCall: Boolean, onReturnToCall: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        if (showReturnToCall) {
            TextButton(onClick = onReturnToCall) { Text(stringResource(R.string.dialer_return_to_call)) }
        }
        // An empty field shows the hint in the muted colour. maxLines 1 keeps a long number on one
        // line, so it cannot push the keypad down.
        Text(
            text = typed.ifEmpty { stringResource(R.string.dialer_number_hint) },
            modifier = Modifier.fillMaxWidth().metaSemantics { contentDescription = "dialed number" },
            color = if (typed.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            fontSize = 32.sp,
            maxLines = 1,
        )
    }
}

@Composable
private fun Keypad(onKey: (Char) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        for (row in KEYS) {
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                for (key in row) {
                    // Surface with onClick gives each 72dp circle its own click handling. Its
                    // description is "key" plus the char, for example "key 5".
                    Surface(
                        onClick = { onKey(key) },
                        shape = CircleShape,
                        color = MaterialTheme.colorScheme.surfaceVariant,
                        modifier = Modifier.size(72.dp).metaSemantics { contentDescription = "key $key" },
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(text = key.toString(), fontSize = 28.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * combinedClickable below needs the experimental foundation opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ActionKeys(
    anchors: app.TutorialAnchorPositionState,
    onVoicemail: () -> Unit,
    onDial: () -> Unit,
    onErase: () -> Unit,
    onEraseAll: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onVoicemail) { Text(stringResource(R.string.dialer_voicemail)) }
        // On every layout pass the button stores its bounds in the root under "dialer_call" in the
        // tutorial anchor state.
        FilledIconButton(
            onClick = onDial,
            modifier = Modifier
                .size(72.dp)
                .onGloballyPositioned { anchors.set("dialer_call", it.boundsInRoot()) }
                .metaSemantics { contentDescription = "call button" },
        ) {
            Icon(painter = painterResource(R.drawable.ic_permissions_phone), contentDescription = stringResource(R.string.dialer_call))
        }
        // A short tap erases one char and a long press clears the whole field; both go through the
        // handlers built in DialerLayout.
        Box(
            modifier = Modifier
                .combinedClickable(onClick = onErase, onLongClick = onEraseAll)
                .padding(12.dp)
                .metaSemantics { contentDescription = "erase button" },
        ) {
            Text(stringResource(R.string.dialer_erase))
        }
    }
}
