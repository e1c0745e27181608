/*
 * Renders the home screen for a navigation destination by creating a view model scoped to the
 * back-stack entry and passing its collected UI state and action callbacks into HomeScreen. It
 * also forwards the host lifecycle's start and stop events to that view model. A DisposableEffect
 * keyed on the lifecycle owner adds a LifecycleEventObserver and returns a LifecycleObserverHandle
 * that removes it, so a changed owner gets a fresh observer and the old one is detached.
 */
package com.evrevia.olelo.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import common.ScreenController
import common.SettingsLauncher
import common.ThemeAccess
import androidx.hilt.navigation.HiltViewModelFactory

class HomeScreenController : ScreenController {
    //<editor-fold desc="Display">
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // Scoping to the back-stack entry keeps one view model per destination instance across
        // recompositions and configuration changes, until the entry leaves the back stack.
        val viewModel: HomeScreenViewModel = viewModel(
            viewModelStoreOwner = backStackEntry,
            factory = HiltViewModelFactory(context, backStackEntry),
            extras = backStackEntry.defaultViewModelCreationExtras,
        )
        // The observer outlives recompositions, so it reads these State holders rather than
        // capturing the first method references.
        val currentOnStart = rememberUpdatedState(viewModel::onStart)
        val currentOnStop = rememberUpdatedState(viewModel::onStop)
        val onCall = rememberUpdatedState(viewModel::dialNumber)
        val onAddNewContactShortcut = rememberUpdatedState(viewModel::onAddNewContactShortcut)
        val onDeleteShortcut = rememberUpdatedState(viewModel::onDeleteShortcut)
        // Collection pauses while the lifecycle is below STARTED, so state updates only recompose
        // the screen while it is visible.
        val uiState = viewModel.uiState.collectAsStateWithLifecycle()
        val bgColor = ThemeAccess.colors.background
        HomeScreen(
            modifier = Modifier
                .background(color = bgColor),
            uiState = uiState.value,
            onCall = onCall.value,
            onAdd = onAddNewContactShortcut.value,
            onDelete = onDeleteShortcut.value,
            onSettings = {
                openSettings(context)
            },
        )
        DisposableEffect(key1 = lifecycleOwner) {
            registerLifecycleObserver(lifecycleOwner, currentOnStart, currentOnStop, this)
        }
    }
    private fun openSettings(context: Context) {
        SettingsLauncher.openSettings(context)
    }

    // The callbacks are read on each event, so the latest ones are always invoked.
    private fun registerLifecycleObserver(
        lifecycleOwner: LifecycleOwner,
        onStart: State<() -> Unit>,
        onStop: State<() -> Unit>,
        disposableEffectScope: DisposableEffectScope,
    ): DisposableEffectResult {
        val observer = LifecycleEventObserver { _, event -> onLifecycleEvent(onStart, onStop, lifecycleOwner, event) }
        // addObserver replays events up to the current state, so an owner that is already started
        // triggers onStart as soon as the observer is registered.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Compose calls dispose on this handle when the effect leaves composition or its key
        // changes.
        return LifecycleObserverHandle(lifecycleOwner, observer)
    }

    private fun onLifecycleEvent(
        onStart: State<() -> Unit>,
        onStop: State<() -> Unit>,
        lifecycleOwner: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        // Only start and stop reach the view model, and every other event, such as ON_RESUME or
        // ON_DESTROY, is ignored.
        when (event) {
            Lifecycle.Event.ON_START -> {
                onStart.value.invoke()
            }

            Lifecycle.Event.ON_STOP -> {
                onStop.value.invoke()
            }

            else -> {}
        }
    }
    //</editor-fold>
}
