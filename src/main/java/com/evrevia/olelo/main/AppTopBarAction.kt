package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspending wrapper that opens the supplied drawer.
 */
private suspend fun appTopBarAction(state: DrawerState) = state.open()
