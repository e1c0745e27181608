/*
 * Hosts the call-log list screen for one navigation destination. It gets a Hilt view model scoped
 * to the back-stack entry and renders the list, sending item taps to the model's openCallLog. It
 * also passes the host's start and stop events on to the model. The observer is registered inside
 * a DisposableEffect keyed on the lifecycle owner, and LifecycleObserverDisposable removes it when
 * the owner changes or the content leaves composition.
 */
package com.evrevia.olelo.callhistory.list

import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry
import common.ScreenController as ScreenContent

class CallLogListScreenController : ScreenContent {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val lifecycleOwner = LocalLifecycleOwner.current

        // Scoping to backStackEntry keeps one model for as long as this destination stays on the
        // back stack, across recompositions.
        val model: CallLogsScreenViewModel = hiltViewModel(backStackEntry)

        CallLogsScreen(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            viewModel = model,
            onItemTap = { model.onItemClicked(it) },
        )

        // Forward lifecycle start/stop of the hosting owner to the view model
        val currentOnStart by rememberUpdatedState(model::onStart)
        val currentOnStop by rememberUpdatedState(model::onStop)
        DisposableEffect(lifecycleOwner) {
            val lifecycleObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> currentOnStart()
                    Lifecycle.Event.ON_STOP -> currentOnStop()
                    else -> {}
                }
            }
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
            LifecycleObserverDisposable(lifecycleOwner, lifecycleObserver)
        }

    }

}
