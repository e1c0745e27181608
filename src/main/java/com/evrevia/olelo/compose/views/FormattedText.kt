/*
 * Text from a string resource whose {name} placeholders are filled from args.
 */
package com.evrevia.olelo.compose.views

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle

@Composable
fun FormattedText(
    modifier: Modifier,
    textRes: Int,
    args: Map<String, String>,
    color: Color,
    style: TextStyle = LocalTextStyle.current,
) {
    Text(text = fillPlaceholders(stringResource(textRes), args), modifier = modifier, color = color, style = style)
}

/** Replaces each {key} of args in template with its value; other braces stay as they are. */
fun fillPlaceholders(template: String, args: Map<String, String>): String =
    args.entries.fold(template) { text, (key, value) -> text.replace("{$key}", value) }
