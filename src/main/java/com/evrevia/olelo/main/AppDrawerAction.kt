/*
 * Suspending wrapper that closes the given drawer.
 */
package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

internal suspend fun appDrawerAction(state: DrawerState) = state.close()
