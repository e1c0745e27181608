/*
 * Hosts the dialer screen for one navigation entry. It gets the view model scoped to that entry
 * and passes a deep-link intent's data string to it once. It then renders the screen and relays
 * the lifecycle owner's ON_START and ON_STOP events to the view model until the composable leaves.
 */
package com.evrevia.olelo.dialer

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry
import common.ScreenController

class DialerScreenController : ScreenController {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        // Scoping the view model to the back-stack entry keeps the same instance across
        // recompositions while the entry stays on the stack.
        val vm = hiltViewModel<DialerScreenViewModel>(backStackEntry)
        val lifecycleOwner = LocalLifecycleOwner.current
        val handledDeepLink = rememberSaveable { mutableStateOf(false) }

        // The number from a deep-link intent is taken over only once, also across recreation.
        LaunchedEffect(Unit) {
            if (!handledDeepLink.value) {
                val intent = backStackEntry.arguments
                    ?.getParcelable<Intent>("android-support-nav:controller:deepLinkIntent")
                // A missing intent or a null data string skips onDialFromUri, but the flag is
                // still set below, so there is never a later retry.
                intent?.dataString?.let(vm::onDialFromUri)
                handledDeepLink.value = true
            }
        }

        DialerScreen(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            viewModel = vm
        )

        // The observer lives across recompositions, and these updated-state references let it call
        // the current functions without being registered again.
        val currentOnStart by rememberUpdatedState(vm::onStart)
        val currentOnStop by rememberUpdatedState(vm::onStop)
        DisposableEffect(lifecycleOwner){
            val observer = LifecycleEventObserver {_, event ->
                if (event == Lifecycle.Event.ON_START) {
                    currentOnStart()
                } else if (event == Lifecycle.Event.ON_STOP) {
                    currentOnStop()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removing the observer stops events reaching this view model when the composable
            // leaves. A new owner gets a fresh observer.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }

    companion object
}
