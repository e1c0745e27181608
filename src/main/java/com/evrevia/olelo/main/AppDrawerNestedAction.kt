package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspending wrapper calling d on the supplied drawer state.
 */
private suspend fun appDrawerNestedAction(state: DrawerState) = state.d()
