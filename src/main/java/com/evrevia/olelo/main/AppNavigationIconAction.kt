package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Suspending wrapper that calls k on the given drawer state.
 */
internal suspend fun appNavigationIconAction(state: DrawerState) = state.k()
