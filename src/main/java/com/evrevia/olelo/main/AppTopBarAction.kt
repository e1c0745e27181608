package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspending wrapper calling k on the supplied drawer state.
 */
private suspend fun appTopBarAction(state: DrawerState) = state.k()
