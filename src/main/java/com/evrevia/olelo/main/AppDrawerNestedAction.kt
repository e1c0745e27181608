package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspending wrapper that closes the supplied drawer.
 */
private suspend fun appDrawerNestedAction(state: DrawerState) = state.close()
