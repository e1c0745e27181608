/*
 * Shows the call forwarding screen for this navigation destination. A view model scoped to the
 * back stack entry supplies the UI state and the callbacks the screen calls. The start and stop
 * events of the hosting lifecycle are passed on to the view model, and the observer doing this is
 * removed when the effect leaves composition.
 */
package com.evrevia.olelo.callforwarding

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import common.CallForwardingScreen
import common.ScreenController as NavigationDestination
import common.ThemeAccess as Theme

internal class NexusCallForwardingController : NavigationDestination {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        // Use the back stack entry as the view model store owner.
        val viewModel: NexusCallForwardingViewModel = hiltViewModel(viewModelStoreOwner = backStackEntry)
        // Collection pauses while the lifecycle is below STARTED, so the screen only gets new
        // state while it is visible.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        CallForwardingScreen(
            modifier = Modifier.background(Theme.colors.surface),
            uiState,
            viewModel::onEnableCarrierSelected,
            viewModel::onEnableDismissed,
            viewModel::onDisableCarrierSelected,
            viewModel::onDisableCancelled,
            viewModel::onDisableCodeDismiss,
        )

        // Forward lifecycle start/stop events of the current owner to the view model.
        val lifecycleOwner = LocalLifecycleOwner.current
        // rememberUpdatedState lets the observer always call the newest callbacks without being
        // registered again when they change.
        val currentOnStart by rememberUpdatedState(viewModel::onStart)
        val currentOnStop by rememberUpdatedState(viewModel::onStop)
        // Keyed on the owner: if the owner changes, the old observer is removed and a new one is
        // added to the new lifecycle.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    currentOnStart()
                } else if (event == Lifecycle.Event.ON_STOP) {
                    currentOnStop()
                }
            }
            // Adding an observer to an already started lifecycle replays the missed events, so
            // onStart still runs here.
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }

}
