/*
 * Suspending wrapper that calls d on the given drawer state.
 */
package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

internal suspend fun appDrawerAction(state: DrawerState) = state.d()
