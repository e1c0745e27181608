package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspend function delegating to k on the drawer state.
 */
private suspend fun appDrawerRailItemAction(state: DrawerState) = state.k()
