/*
 * Hosts the change-password screen: it gets a Hilt view model scoped to the navigation entry,
 * renders ChangePasswordScreen from the collected UI state, and routes the change and
 * error-acknowledge callbacks to that view model. A lifecycle observer forwards start and stop
 * events to it while the composable stays in composition.
 */
package com.evrevia.olelo.changepassword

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
import androidx.compose.material3.MaterialTheme
import ui.ChangePasswordScreen
import common.ScreenController

class ChangePasswordScreenController : ScreenController {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        // Passing backStackEntry scopes the view model to this navigation destination rather than
        // the activity.
        val viewModel = hiltViewModel<ChangePasswordViewModel>(backStackEntry)
        val lifecycleOwner = LocalLifecycleOwner.current
        // Collection pauses while the lifecycle is below STARTED, so state updates only recompose
        // the visible screen.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        ChangePasswordScreen(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            viewModelIsLoading = uiState.isLoading,
            passwordErrorMessage = uiState.errorMessage,
            onChangePassword = viewModel::onChangePassword,
            didAcknowledgeErrorMessage = viewModel::didAcknowledgeErrorMessage
        )

        // rememberUpdatedState lets the long-lived observer call the latest callbacks without
        // restarting the effect.
        val currentOnStart by rememberUpdatedState(newValue = viewModel::onStart)
        val currentOnStop by rememberUpdatedState(newValue = viewModel::onStop)

        // Forward lifecycle start/stop events to the view model while this screen is shown.
        DisposableEffect(lifecycleOwner) {
            val stateObserver = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    currentOnStart()
                } else if (event == Lifecycle.Event.ON_STOP) {
                    currentOnStop()
                }
            }
            lifecycleOwner.lifecycle.addObserver(stateObserver)
            // Removing the observer on dispose stops it calling into the view model after the
            // screen leaves composition.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(stateObserver)
            }
        }
    }
}
