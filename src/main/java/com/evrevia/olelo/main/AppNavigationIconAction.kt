package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Suspending wrapper that opens the given drawer.
 */
internal suspend fun appNavigationIconAction(state: DrawerState) = state.open()
