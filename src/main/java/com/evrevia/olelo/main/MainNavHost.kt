/*
 * The main navigation graph: one destination per route of the screen provider, each drawn by its
 * controller. It starts on the bottom-bar item the user last picked (home when none was). Tray
 * notifications reach voicemail and call history by their intent actions, and a tel: link reaches
 * the dialer. A back press goes first to the screen in front (onBack tells whether it took it),
 * then pops the back stack, and leaves the activity from the last entry.
 */
package com.evrevia.olelo.main

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import o.ManagedAppConfig
import o.ScreenProvider
import org.linphone.settings.OleloPreferences

@Composable
fun MainNavHost(
    modifier: Modifier,
    managedAppConfig: ManagedAppConfig,
    navController: NavHostController,
    screenProvider: ScreenProvider,
    preferences: OleloPreferences,
    onBack: () -> Boolean,
) {
    val startDestination = remember { bottomRoutes[preferences.selectedBottomItem()] ?: "home" }
    NavHost(navController, startDestination, modifier) {
        screenProvider.screens.forEach { (route, controllerOf) ->
            composable(route, deepLinks = deepLinks[route].orEmpty()) { entry ->
                val controller = remember(entry) { controllerOf(entry) }
                controller.Content(entry)
            }
        }
    }
    val activity = LocalActivity.current
    BackHandler {
        if (!onBack()) {
            if (navController.previousBackStackEntry != null) navController.popBackStack() else activity?.finish()
        }
    }
}

/** The routes of the bottom bar's items by id. */
private val bottomRoutes = mapOf(-1 to "home", 0 to "voicemail", 1 to "call_history", 2 to "contacts", 3 to "dialer")

private val deepLinks = mapOf(
    "voicemail" to listOf(navDeepLink { action = "voicemail_notification_tap_action" }),
    "call_history" to listOf(navDeepLink { action = "missed_notification_tap_action" }),
    "dialer" to listOf(navDeepLink { uriPattern = "tel:{number}" }),
)
