/*
 * Shows the given message as a short snackbar and suspends the caller until it is dismissed.
 */
package com.evrevia.olelo.settings

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

internal suspend fun showLogsControlsSnackbarTwo(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message = message, duration = SnackbarDuration.Short)
}
