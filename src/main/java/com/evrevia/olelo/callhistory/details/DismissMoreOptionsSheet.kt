/*
 * Invokes onDismiss only once the sheet state's call has returned.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evrevia.olelo.callhistory.details

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

suspend fun dismissMoreOptionsSheet(sheetState: SheetState, onDismiss: () -> Unit) {
    sheetState.hide()
    onDismiss()
}
