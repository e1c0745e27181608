package com.evrevia.olelo.main

import androidx.compose.material3.DrawerState

/**
 * Private suspend function delegating to d on the drawer state.
 */
private suspend fun drawerBackButtonAction(state: DrawerState) = state.d()
