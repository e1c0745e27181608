/*
 * Writes false to isVisible only after the sheet state's call returns.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evrevia.olelo.callhistory.details

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun dismissShareOptionsSheet(sheetState: SheetState, isVisible: MutableState<Boolean>) {
    sheetState.hide()
    isVisible.value = false
}
