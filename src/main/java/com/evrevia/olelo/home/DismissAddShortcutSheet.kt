/*
 * Clears the sheet's visibility flag and then calls j on its state. Because the function suspends,
 * it must run inside a coroutine.
 */
package com.evrevia.olelo.home

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun dismissAddShortcutSheet(
    isVisible: MutableState<Boolean>,
    sheetState: SheetState,
) {
    isVisible.value = false
    sheetState.j()
}
