/*
 * Hosts one contact's details screen in a navigation destination and ties its view model to the
 * screen's lifecycle. The view model is built through the Hilt factory with contactId and scoped
 * to the back stack entry, so it outlives recomposition for as long as that entry stays. A
 * lifecycle observer forwards ON_START and ON_STOP to the model's onStart and onStop.
 */
package com.evrevia.olelo.contacts.ui.details

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import common.ContactDetailsScreenViewModelFactory
import common.ScreenController
import common.ThemeAccess

/** Hosts the contacts/{id} destination: one contact's details, its view model started with the host. */
class ContactDetailsScreenController(val contactId: Long) : ScreenController {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val lifecycleOwner = LocalLifecycleOwner.current
        val model = hiltViewModel<ContactDetailsScreenViewModel, ContactDetailsScreenViewModelFactory>(backStackEntry) { factory ->
            factory.create(contactId)
        }
        ContactDetailsScreen(Modifier.background(ThemeAccess.colors.background), model)

        // rememberUpdatedState lets the observer, which is added once per owner, always call the
        // current model's handlers without being added again.
        val onStart = rememberUpdatedState(model::onStart)
        val onStop = rememberUpdatedState(model::onStop)
        // Keyed on the owner, so a new owner removes the old observer and adds a new one.
        // addObserver replays the events up to the current state, so a screen composed while
        // already started still gets ON_START.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> onStart.value()
                    Lifecycle.Event.ON_STOP -> onStop.value()
                    else -> {}
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
    }
}
