/*
 * A dialog that shows a spinner and a message while work runs. It cannot be dismissed; it goes
 * away when the caller stops composing it.
 */
package com.evrevia.olelo.compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Shows text beside an indeterminate spinner. color applies only to the text; the spinner always
 * takes the theme's primary colour.
 */
@Composable
fun LoadingDialog(text: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    // onDismissRequest does nothing, and back press and outside taps are turned off, so the user
    // cannot close it. The caller must stop composing it when the work ends, whether the work
    // succeeds or fails, or the screen stays covered.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface) {
            // The 16dp spacing separates spinner and text, and vertical centring keeps a message
            // of several lines level with the spinner.
            Row(
                modifier = Modifier.padding(24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Text(text = text, color = color, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
