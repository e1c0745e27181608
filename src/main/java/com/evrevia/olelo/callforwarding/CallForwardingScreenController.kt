/*
 * Renders the call-forwarding toggle for one navigation destination and connects it to a view
 * model scoped to that back-stack entry. The view model's UI state is collected with lifecycle
 * awareness, and its enabled flag drives the toggle. Taps go straight to the view model's enable
 * and disable handlers. A disposable effect registers a lifecycle observer that forwards ON_START
 * and ON_STOP to the view model. An ObserverDisposable removes that observer when the effect
 * leaves composition or the lifecycle owner changes.
 */
package com.evrevia.olelo.callforwarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import common.ThemeAccess as AppTheme
import common.CallForwardingUiState
import common.ScreenController as ScreenContent
import common.ToggleButton
import androidx.hilt.navigation.HiltViewModelFactory
import androidx.compose.ui.platform.LocalContext

class CallForwardingScreenController : ScreenContent {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val factory = HiltViewModelFactory(LocalContext.current, backStackEntry)
        // Using the back-stack entry as the store owner gives one view model per destination
        // instance, kept across recompositions and cleared when the entry is popped.
        val model: CallForwardingViewModel = viewModel(viewModelStoreOwner = backStackEntry, factory = factory)
        val lifecycleOwner = LocalLifecycleOwner.current
        // Collection runs only while the lifecycle is at least STARTED, so no state updates are
        // processed while the screen is stopped.
        val state = model.uiState.collectAsStateWithLifecycle()

        ToggleButton(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .padding(horizontal = 20.dp),
            isEnabled = collectUiState(state).enabled,
            onTapDisable = model::onDisableTapped,
            onTapEnable = model::onEnableTapped,
        )

        // The observer always calls the latest callbacks without restarting the effect
        val currentOnStart by rememberUpdatedState(model::onStart)
        val currentOnStop by rememberUpdatedState(model::onStop)

        // Keyed on lifecycleOwner: if the owner changes, the old observer is disposed and a new
        // one is registered on the new lifecycle.
        DisposableEffect(lifecycleOwner) {
            observeLifecycle(lifecycleOwner, onStart = { currentOnStart() }, onStop = { currentOnStop() })
        }
    }

    private fun collectUiState(state: State<CallForwardingUiState>): CallForwardingUiState {
        return state.value
    }

    private fun DisposableEffectScope.observeLifecycle(
        lifecycleOwner: LifecycleOwner,
        onStart: () -> Unit,
        onStop: () -> Unit,
    ): DisposableEffectResult {
        // All other events, such as ON_RESUME or ON_DESTROY, fall through to the else branch and
        // are ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    onStart.invoke()
                }

                Lifecycle.Event.ON_STOP -> {
                    onStop.invoke()
                }

                else -> Unit
            }
        }
        // Adding an observer to a lifecycle that is already started replays the missed events, so
        // onStart fires right away in that case.
        lifecycleOwner.lifecycle.addObserver(observer)

        // DisposableEffect calls dispose on this result, which unregisters the observer added
        // above.
        return ObserverDisposable(
            lifecycleOwner = lifecycleOwner,
            observer = observer,
        )
    }
}
