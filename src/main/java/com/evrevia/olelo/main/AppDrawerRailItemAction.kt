package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspend function that opens the drawer.
 */
private suspend fun appDrawerRailItemAction(state: DrawerState) = state.open()
