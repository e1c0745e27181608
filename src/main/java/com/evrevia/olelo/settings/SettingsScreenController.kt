/*
 * Builds the settings screen for one navigation destination by getting a Hilt view model scoped to
 * the back stack entry, collecting its UI state, and passing that state and the view model's
 * handlers to SettingsScreen. It also forwards the host lifecycle's ON_START and ON_STOP events to
 * the view model's onStart and onStop while the content is composed.
 */
package com.evrevia.olelo.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import common.ScreenController
import common.ThemeAccess

class SettingsScreenController : ScreenController {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        // Passing backStackEntry scopes the view model to that entry, so recomposition returns the
        // same instance.
        val viewModel = hiltViewModel<SettingsScreenViewModel>(backStackEntry)
        val lifecycleOwner = LocalLifecycleOwner.current
        // Collection pauses while the lifecycle is below STARTED, and each new state read through
        // the delegate recomposes this content.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        val paddingWizardModifier = Modifier
            .background(
                ThemeAccess.current.screenBackgroundColor()
            )
            .padding(20.dp)

        // remember(viewModel) keeps every method reference stable across recompositions, so
        // SettingsScreen gets the same callback instances unless the view model itself changes.
        SettingsScreen(
            modifier = paddingWizardModifier,
            uiState = uiState,
            onCaptionTextSizeChanged = remember(viewModel) { viewModel::onCaptionsFontSizeChanged },
            onDeviceRingtoneChanged = remember(viewModel) { viewModel::onUseDeviceRingtoneToggled },
            onShowMyCaptionsChanged = remember(viewModel) { viewModel::onShowMyCaptionsToggled },
            onFullScreenIncomingCallChanged = remember(viewModel) { viewModel::onShowIncomingCallsInFullScreenToggled },
            onCallRedirectionChanged = remember(viewModel) { viewModel::onUseAppForCallRedirectionToggled },
            onCallTranscriptsChanged = remember(viewModel) { viewModel::onSaveCallTranscriptsToggled },
            onCaptionLanguageChanged = remember(viewModel) { viewModel::onIsEnglishDefaultForCaptionsToggled },
            onThemeModeChanged = remember(viewModel) { viewModel::onThemeModeChanged },
            onHapticFeedbackChanged = remember(viewModel) { viewModel::onHapticFeedbackToggled },
            onPipChanged = remember(viewModel) { viewModel::onUsePipToggled },
            onFlashlightChanged = remember(viewModel) { viewModel::onBlinkFlashlightOnIncomingCallToggled },
            onBubbleStyleChanged = remember(viewModel) { viewModel::onCaptionStyleChanged },
            onSendLogs = remember(viewModel) { viewModel::onSendLogsTapped },
            onClearLogs = remember(viewModel) { viewModel::onClearLogsTapped }
        )

        // Apply Lifecycle onStart and onStop
        val currentOnStart by rememberUpdatedState(viewModel::onStart)
        // rememberUpdatedState lets the observer call the latest references without restarting the
        // effect.
        val currentOnStop by rememberUpdatedState(viewModel::onStop)
        // Keyed on lifecycleOwner, so a new owner removes the old observer and registers a fresh
        // one.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    currentOnStart()
                } else if (event == Lifecycle.Event.ON_STOP) {
                    currentOnStop()
                }
            }
            // A newly added observer is brought up to the current state, so ON_START fires at once
            // if the owner is already started.
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removal stops events from reaching the view model after this content leaves
            // composition.
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }

    }

    companion object
}
