/*
 * Connects the caller-id screen to its navigation back-stack entry. A view model scoped to that
 * entry supplies UI state, which is collected only while the lifecycle is at least started, and
 * receives the screen's user actions. Start and stop events of the host lifecycle are also
 * forwarded to the view model while this content is in composition.
 */
package com.evrevia.olelo.callerid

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
import common.ScreenController as NavContent
import common.ThemeAccess

internal class CallerIdScreenController : NavContent {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        // Scoping to the back-stack entry keeps one view model for this destination across
        // recompositions and releases it when the entry is popped.
        val viewModel = hiltViewModel<CallerIdViewModel>(viewModelStoreOwner = backStackEntry)
    
        val lifecycleOwner = LocalLifecycleOwner.current
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        CallerIdScreen(
            modifier = Modifier
                .background(ThemeAccess.current.screenBackground()),
            uiState = uiState,
            onEnableClick = viewModel::onEnrollTaped,
            onToggleChanged = viewModel::onActivateToggled,
            onDismissError = viewModel::onErrorMessageAcknowledged
        )
    
        // The observer is built once per lifecycleOwner, so these wrappers let it call the latest
        // function references without re-registering.
        val currentOnStart by rememberUpdatedState(newValue = viewModel::onStart)
        val currentOnStop by rememberUpdatedState(newValue = viewModel::onStop)

        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> currentOnStart()
                    Lifecycle.Event.ON_STOP -> currentOnStop()
                    else -> Unit
                }
            }

            lifecycleOwner.lifecycle.addObserver(observer)

            // Runs when the composable leaves composition or lifecycleOwner changes, so an old
            // observer never keeps firing into a stale view model.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }
}
