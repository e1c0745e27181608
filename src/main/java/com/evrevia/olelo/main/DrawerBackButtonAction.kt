package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspend function that closes the drawer.
 */
private suspend fun drawerBackButtonAction(state: DrawerState) = state.close()
