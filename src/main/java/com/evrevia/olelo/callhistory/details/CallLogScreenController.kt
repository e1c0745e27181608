/*
 * Shows one call's details screen and passes the host lifecycle's start and stop events to its
 * view model. Content gets the view model from Hilt, draws CallLogScreen, then registers a
 * lifecycle observer inside a DisposableEffect. The observer calls the view model's onStart and
 * onStop through State holders, and a handle removes the observer when the effect is disposed.
 */
package com.evrevia.olelo.callhistory.details

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import common.CallLogScreenViewModelFactory
import common.ScreenController as NavigationDestination
import androidx.compose.material3.MaterialTheme
import androidx.navigation.NavBackStackEntry

class CallLogScreenController(val callId: String) : NavigationDestination {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val lifecycleOwner = LocalLifecycleOwner.current
        val factoryCreateBinding = createViewModel(this)
        // Hilt hands the assisted factory to this callback, so the view model is created with this
        // controller's callId.
        val model = hiltViewModel<CallLogScreenViewModel, CallLogScreenViewModelFactory>(
            creationCallback = factoryCreateBinding
        )

        CallLogScreen(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            viewModel = model
        )
        // The observer reads these on each event, so it always calls the latest callbacks.
        val currentOnStart = rememberUpdatedState(model::onStart)
        val currentOnStop = rememberUpdatedState(model::onStop)
        // The effect is keyed on lifecycleOwner, so a new owner disposes the old observer before
        // one is registered on the new owner.
        DisposableEffect(lifecycleOwner) { observeLifecycle(lifecycleOwner, currentOnStart, currentOnStop, this) }
    }

    companion object {

        private fun createViewModel(controller: CallLogScreenController): (CallLogScreenViewModelFactory) -> CallLogScreenViewModel = { factory ->
            factory.create(controller.callId)
        }

        private fun handleLifecycleEvent(onStart: State<() -> Unit>, onStop: State<() -> Unit>, lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
            // Events other than ON_START and ON_STOP fall through with no call.
            if (event == Lifecycle.Event.ON_START) {
                onStart.value()
            } else if (event == Lifecycle.Event.ON_STOP) {
                onStop.value()
            }
        }

        private fun observeLifecycle(lifecycleOwner: LifecycleOwner, onStart: State<() -> Unit>, onStop: State<() -> Unit>, scope: DisposableEffectScope): DisposableEffectResult {
            val observer = LifecycleEventObserver { owner, event ->
                handleLifecycleEvent(onStart, onStop, owner, event)
            }

            // Adding an observer to a lifecycle that has already started replays events up to its
            // current state, so ON_START can reach onStart right away.
            lifecycleOwner.lifecycle.addObserver(observer)

            return LifecycleObserverHandle(lifecycleOwner, observer)
        }
    }

    /**
     * DisposableEffect calls dispose when the effect leaves composition or its key changes, so the
     * observer does not outlive this composable.
     */
    class LifecycleObserverHandle(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
