/*
 * Writes false to isVisible only after the sheet state's call returns.
 */
package com.evrevia.olelo.callhistory.details

import androidx.compose.material3.SheetState
import o.wq6

suspend fun dismissShareOptionsSheet(sheetState: SheetState, isVisible: wq6<Boolean>) {
    sheetState.j()
    isVisible.value = false
}
