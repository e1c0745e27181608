/*
 * Builds the scheduled-calls screen. It asks for READ_CALENDAR the first time it enters
 * composition, renders the view model's events, and forwards query changes to dialNumber. A
 * granted permission result triggers reloadData. A lifecycle observer forwards ON_START and
 * ON_STOP to the view model's onStart and onStop while the composable stays in composition.
 */
package com.evrevia.olelo.scheduledcalls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import androidx.navigation.NavBackStackEntry as BackStackEntry
import o.ScheduledCallsScreen
import common.ScreenController as ScreenContent
import common.ThemeAccess

/**
 * Controller for setting up ScheduledCallsScreen.
 */
class ScheduledCallsScreenController : ScreenContent {
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun Content(backStackEntry: BackStackEntry) {
        // The view model is scoped to backStackEntry, so recomposition keeps the same instance.
        val viewModel: ScheduledEventsViewModel = hiltViewModel(backStackEntry)
        val lifecycleOwner = LocalLifecycleOwner.current

        // Prompt for permission to access the user's calendar
        val permissions = listOf(
            android.Manifest.permission.READ_CALENDAR
        )

        val permissionsState = rememberMultiplePermissionsState(
            permissions = permissions,
            onPermissionsResult = { permissions ->
                permissions.forEach { entry ->
                    val permission = entry.key
                    val isGranted = entry.value

                    // Once permission is granted load the calendar events.
                    when (permission) {
                        // Only READ_CALENDAR is handled. A denial leaves the data unloaded and
                        // permissionsGranted false.
                        android.Manifest.permission.READ_CALENDAR -> {
                            if (isGranted) {
                                viewModel.reloadData()
                            }
                        }
                    }
                }
            }
        )

        // Keyed on Unit, the request launches once on entering composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            if (!permissionsState.allPermissionsGranted) {
                permissionsState.launchMultiplePermissionRequest()
            }
        }

        // Collection pauses while the lifecycle is below STARTED.
        val events by viewModel.uiState.collectAsStateWithLifecycle()

        ScheduledCallsScreen(
            modifier = Modifier
                .background(ThemeAccess.colors.background)
                .padding(horizontal = 20.dp),
            events = events,
            permissionsGranted = permissionsState.allPermissionsGranted,
            onQueryChanged = { viewModel.dialNumber(it) }
        )

        // rememberUpdatedState lets the observer, created once per lifecycleOwner, call the latest
        // references without being re-registered.
        val currentOnStart by rememberUpdatedState(viewModel::onStart)
        val currentOnStop by rememberUpdatedState(viewModel::onStop)

        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    currentOnStart()
                } else if (event == Lifecycle.Event.ON_STOP) {
                    currentOnStop()
                }
            }

            // An observer added to an already started lifecycle is sent ON_START as it catches up,
            // so onStart also runs when the screen first appears.
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                // Removing the observer stops onStart and onStop calls after the screen leaves
                // composition.
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }
}
