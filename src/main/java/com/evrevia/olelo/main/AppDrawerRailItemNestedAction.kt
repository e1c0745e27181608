package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspend function that opens the drawer.
 */
private suspend fun appDrawerRailItemNestedAction(state: DrawerState) = state.open()
