/*
 * Shows a transient confirmation banner with a check icon, up to three lines of message text and a
 * close button inside a bordered, rounded surface. The resource-id overload resolves the text and
 * delegates to the string overload. That overload keeps an opacity animation keyed to the message,
 * draws the whole row through it, and runs a fade to zero from a launched effect. The caller is
 * told of dismissal either at once from the close button or when the fade completes.
 */
package com.evrevia.olelo.callhistory.details

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationEndReason
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ThumbsUpConfirmation(
    modifier: Modifier = Modifier,
    onDismissed: () -> Unit,
    messageId: Int,
) {
    // The id must name a string resource; the text is read from the current configuration, so it
    // follows locale changes on recomposition.
    val message = stringResource(messageId)
    ThumbsUpConfirmation(modifier, onDismissed, message)
}

// Shows the message, fades out after a delay and reports dismissal once the fade completes.
@Composable
fun ThumbsUpConfirmation(
    modifier: Modifier = Modifier,
    onDismissed: () -> Unit,
    message: String,
) {
    // Keying on message gives new text a fresh Animatable at full opacity, which also restarts the
    // effect below because that effect is keyed on this instance.
    val opacity = remember(message) { Animatable(1f) }
    val thumbsUpDescription = "confirmed icon"

    Row(
        modifier = modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 40.dp)
            .widthIn(max = 400.dp)
            .graphicsLayer(alpha = opacity.value)
            .border(
                1.dp,
                MaterialTheme.colorScheme.outline,
                MaterialTheme.shapes.medium,
            )
            .background(
                MaterialTheme.colorScheme.surface,
                MaterialTheme.shapes.medium,
            )
            .semantics { contentDescription = "confirmation message" },
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = thumbsUpDescription,
            modifier = Modifier.padding(start = 12.dp),
            tint = MaterialTheme.colorScheme.outline,
        )
        Text(
            text = message,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Medium,
            maxLines = 3,
            style = MaterialTheme.typography.bodyLarge,
        )
        IconButton(
            onClick = onDismissed,
            modifier = Modifier.semantics(true) { contentDescription = "confirmation message close button" },
        ) {
            // No description here because the button's merged semantics already label it.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
            )
        }
    }

    LaunchedEffect(opacity) {
        // Waits 1000 ms, then fades over 3000 ms, so an untouched banner ends about 4 s after it
        // appears.
        val result = opacity.animateTo(
            0f,
            tween(durationMillis = 3000, delayMillis = 1000),
        )
        // If the effect is cancelled mid-fade, animateTo throws instead of returning, so only a
        // completed fade reports dismissal.
        if (result.endReason == AnimationEndReason.Finished) {
            onDismissed()
        }
    }
}
