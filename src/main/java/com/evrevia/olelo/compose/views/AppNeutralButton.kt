/*
 * The app's outlined button, for the neutral choice beside an AppButton (cancel, not now).
 */
package com.evrevia.olelo.compose.views

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A thin wrapper over OutlinedButton: onClick, modifier, enabled, colours, elevation and content
 * pass straight through, and only the shape, minimum height and padding are fixed here. Colours
 * default to the outlined set, so a caller usually passes just onClick and content.
 */
@Composable
fun AppNeutralButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    elevation: ButtonElevation? = null,
    content: @Composable RowScope.() -> Unit,
) {
    // percent = 50 rounds each corner by half the shorter side, so the button is pill-shaped at
    // any height. The 48dp minimum keeps the touch target at least that tall, and the 24dp by 12dp
    // padding separates the outline from the content.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(percent = 50),
        colors = colors,
        elevation = elevation,
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
        content = content,
    )
}
