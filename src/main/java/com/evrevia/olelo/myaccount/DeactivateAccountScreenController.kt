/*
 * Shows the account deactivation screen for one navigation back stack entry and connects it to a
 * Hilt view model. State flows one way, from the view model's uiState into
 * AccountDeactivationScreen, and the collection pauses while the lifecycle is below STARTED. User
 * taps flow back through the confirm and call-forwarding callbacks. The view model's onStart and
 * onStop are driven by the host lifecycle through an observer that stays registered only while
 * this composable is in composition.
 */
package com.evrevia.olelo.myaccount

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import com.evrevia.olelo.myaccount.screens.AccountDeactivationScreen
import com.evrevia.olelo.myaccount.viewmodel.DeactivateAccountViewModel
import common.ScreenController

class DeactivateAccountScreenController : ScreenController {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        //Get the view model associated with this back stack entry
        val viewModel = hiltViewModel<DeactivateAccountViewModel>(backStackEntry)

        //Current Lifecycle
        val lifecycleOwner = LocalLifecycleOwner.current

        //Lift state for easier ui composition
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        // rememberUpdatedState holds the newest method reference across recompositions, so the
        // screen and the effect below always call the current view model instance.
        val onDeactivateAccount = rememberUpdatedState(viewModel::deactivateAccount)
        val onManageCallForwarding = rememberUpdatedState(viewModel::manageCallForwarding)

        //Display UI
        AccountDeactivationScreen(
            modifier = Modifier,
            uiState = uiState,
            onManageForwardingClicked = onManageCallForwarding.value,
            onDeactivateConfirmed = onDeactivateAccount.value,
        )

        //Listen and act on lifecycle state changes
        val onStart = rememberUpdatedState(viewModel::onStart)
        val onStop = rememberUpdatedState(viewModel::onStop)
        // Keyed on lifecycleOwner, so a new owner disposes the old observer and registers a fresh
        // one. A lifecycle that is already started replays ON_START to a newly added observer, so
        // onStart runs right away in that case.
        DisposableEffect(lifecycleOwner) {
            val lifecycleObserver = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) onStart.value()
                else if (event == Lifecycle.Event.ON_STOP) onStop.value()
            }
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

            return@DisposableEffect object : DisposableEffectResult {
                override fun dispose() {
                    // Removing the observer here stops lifecycle events from reaching the view
                    // model after the screen leaves composition.
                    lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                }
            }
        }
    }
}
