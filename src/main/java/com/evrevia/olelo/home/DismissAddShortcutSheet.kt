/*
 * Clears the sheet's visibility flag and then hides the sheet. Because the function suspends,
 * it must run inside a coroutine.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evrevia.olelo.home

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun dismissAddShortcutSheet(
    isVisible: MutableState<Boolean>,
    sheetState: SheetState,
) {
    isVisible.value = false
    sheetState.hide()
}
