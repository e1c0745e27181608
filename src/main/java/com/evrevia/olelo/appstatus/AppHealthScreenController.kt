/*
 * Hosts the app health screen for its navigation destination: a view model scoped to the back
 * stack entry, and the host lifecycle's start and stop passed on to it while the content is
 * composed.
 */
package com.evrevia.olelo.appstatus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry
import common.ScreenController

class AppHealthScreenController : ScreenController {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val viewModel = hiltViewModel<AppHealthScreenViewModel>(backStackEntry)
        val lifecycleOwner = LocalLifecycleOwner.current
        AppHealthScreen(viewModel = viewModel)

        val currentOnStart by rememberUpdatedState(viewModel::onStart)
        val currentOnStop by rememberUpdatedState(viewModel::onStop)
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> currentOnStart()
                    Lifecycle.Event.ON_STOP -> currentOnStop()
                    else -> {}
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
    }
}
