/*
 * Holds three fixed composable card bodies, each a ColumnScope extension lambda, so the same
 * instance is reused wherever it is passed as card content. Two of them show static fallback text,
 * with colour and typography taken from the current MaterialTheme. The third fills the card with
 * the embedded DSR form.
 */
package com.quasavo.ucm.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Card contents shared by the composables of this package.
 */
internal object MeruUCMComposeSingletons {

    /**
     * Fallback shown when the form itself cannot be displayed: a single line of body text inside
     * 16dp padding.
     */
    val PrivacyFormUnavailableLambda: @Composable ColumnScope.() -> Unit = {
        Box(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Privacy form unavailable",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * Fallback for the uninitialized-SDK case, stacking a title and an explanatory line with
     * top-start alignment.
     */
    val PrivacyControlsUnavailableLambda: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Privacy Controls Unavailable",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "MeruUCM SDK is not initialized",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * fillMaxSize lets the form take all the space the enclosing card gives it.
     */
    val EmbeddedFormLambda: @Composable ColumnScope.() -> Unit = {
        MeruEmbeddedDSRForm(modifier = Modifier.fillMaxSize())
    }
}
