/*
 * Shows a short snackbar with the given text and suspends until that snackbar goes away.
 */
package com.evrevia.olelo.settings

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

internal suspend fun showLogsControlsSnackbarOne(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message = message, duration = SnackbarDuration.Short)
}
