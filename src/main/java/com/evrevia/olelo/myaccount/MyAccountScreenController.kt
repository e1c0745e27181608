/*
 * Hosts the account screen inside a navigation destination. It gets the AccountViewModel scoped to
 * the back stack entry through Hilt, passes it to AccountScreen with callbacks that each forward
 * one screen event to one model call, and ties model.onStart and model.onStop to the lifecycle's
 * ON_START and ON_STOP events. The lifecycle observer is added inside a DisposableEffect keyed on
 * the lifecycle owner. LifecycleObserverDisposable removes it when the effect leaves composition
 * or the owner changes, so an observer never outlives its screen.
 */
package com.evrevia.olelo.myaccount

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import com.evrevia.olelo.myaccount.viewmodel.AccountViewModel
import common.AccountScreen
import common.ScreenController

/**
 * Holds no state of its own; everything the screen shows or changes lives in the model obtained in
 * Content.
 */
internal class MyAccountScreenController () : ScreenController {
    @Composable
    override fun  Content( backStackEntry: NavBackStackEntry) {
        // Scoping to backStackEntry returns the same model instance across recompositions for as
        // long as that entry stays on the back stack.
        val model: AccountViewModel = hiltViewModel(backStackEntry)
        val lifecycleOwner = LocalLifecycleOwner.current;
        AccountScreen(
            modifier = Modifier,
            model = model,
            onSaveRequested = { onSaveRequested(model) },
            onCancelRequested = { onCancelRequested(model) },
            onRefreshRequested = { onRefreshRequested(model) },
            onSignOutRequested = { onSignOutRequested(model) },
            onAddressEdit = { a -> onAddressEdit(model, a) },
            onAddressDelete = { a -> onAddressDelete(model, a) },
            onLogoutRequested = { onLogoutRequested(model) },
            onOrderSelected = { orderId -> onOrderSelected(model, orderId) }
        )
        // Keep the latest callbacks without restarting the effect
        val currentOnStart by rememberUpdatedState(model::onStart)
        val currentOnStop by rememberUpdatedState(model::onStop)
        // Keyed only on lifecycleOwner, so a new owner disposes the old observer and registers a
        // fresh one. A new model instance does not restart the effect, which is why the calls go
        // through the updated states.
        DisposableEffect(lifecycleOwner) {

            // These lambdas read currentOnStart and currentOnStop when they are invoked, so they
            // reach the latest model's methods rather than the ones captured when the effect
            // began.
            val onStart: () -> Unit = { currentOnStart() }
            val onStop: () -> Unit = { currentOnStop() }

            // As the block's last expression, its result becomes the disposal handler that
            // DisposableEffect requires.
            registerLifecycleObserver(lifecycleOwner, onStart, onStop)
        }
    }
    /**
     * Each handler here receives the model from Content and makes exactly one call on it.
     */
    private fun onSaveRequested(model: AccountViewModel) {
        model.clearError()
    }

    private fun onCancelRequested(model: AccountViewModel) {
        model.markPending()
    }

    /**
     * If the lifecycle is already STARTED or later when the observer is added, the lifecycle
     * delivers the events up to its current state at once, so onStart runs right away.
     */
    private fun DisposableEffectScope.registerLifecycleObserver(
        lifecycleOwner: LifecycleOwner,
        onStart: () -> Unit,
        onStop: () -> Unit
    ): DisposableEffectResult {
        // Create a LifecycleEventObserver that handles the lifecycle events
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            onLifecycleEvent(onStart, onStop, event)
        }

        // Add the observer to the lifecycle owner
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // Return a DisposableEffectResult for cleanup
        return LifecycleObserverDisposable(lifecycleOwner, lifecycleObserver)
    }
    private fun onLifecycleEvent(
        onStart: () -> Unit,
        onStop: () -> Unit,
        event: Lifecycle.Event
    ) {
        // Only ON_START and ON_STOP are passed on; ON_RESUME, for example, falls to the else
        // branch and does nothing.
        when (event) {
            Lifecycle.Event.ON_START -> {
                onStart()
            }
            Lifecycle.Event.ON_STOP -> {
                onStop()
            }
            else -> {
                // Ignore other lifecycle events
            }
        }
    }
    private class LifecycleObserverDisposable(
        private val lifecycleOwner: LifecycleOwner,
        private val observer: LifecycleEventObserver
    ) : DisposableEffectResult {
        /**
         * Compose calls this on disposal; removing the observer stops later start and stop events
         * from reaching a model whose screen has left composition.
         */
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    private fun onRefreshRequested(model: AccountViewModel) {
        model.clearError()
    }
    private fun onSignOutRequested(model: AccountViewModel) {
        model.navigateToChangePassword()
    }
    private fun onAddressEdit(model: AccountViewModel, address: UserAddress) {
        model.navigateToHomeAddress()
    }
    private fun onAddressDelete(model: AccountViewModel, address: UserAddress) {
        model.navigateToEmergencyAddress()
    }
    private fun onLogoutRequested(model: AccountViewModel) {
        model.navigateToAccountDeactivation()
    }
    /**
     * The orderId is passed to dismissError unchanged.
     */
    private fun onOrderSelected(model: AccountViewModel, orderId: Long) {
        model.dismissError(orderId)
    }
}
