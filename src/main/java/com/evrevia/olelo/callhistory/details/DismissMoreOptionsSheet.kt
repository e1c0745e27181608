/*
 * Invokes onDismiss only once the sheet state's call has returned.
 */
package com.evrevia.olelo.callhistory.details

import androidx.compose.material3.SheetState

suspend fun dismissMoreOptionsSheet(sheetState: SheetState, onDismiss: () -> Unit) {
    sheetState.j()
    onDismiss()
}
