/*
 * Colour sets for AppButton: destructive actions (delete, unblock, deactivate) in the error
 * colours, dialog actions in the primary colours.
 */
package common

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object AppButtonDefaults {
    @Composable
    fun destructiveColors(): ButtonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.error,
        contentColor = MaterialTheme.colorScheme.onError,
    )

    /** The same as destructiveColors. */
    @Composable
    fun dangerColors(): ButtonColors = destructiveColors()

    @Composable
    fun dialogButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
    )
}
