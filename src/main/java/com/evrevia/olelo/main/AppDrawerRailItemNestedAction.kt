package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspend function that forwards to k on the drawer state.
 */
private suspend fun appDrawerRailItemNestedAction(state: DrawerState) = state.k()
