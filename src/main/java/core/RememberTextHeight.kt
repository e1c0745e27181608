/*
 * The height in pixels that a text takes in a style, at most maxLines lines, laid out across the
 * screen's width less the horizontal padding.
 */
package core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

@Composable
fun rememberTextHeight(text: String, style: TextStyle, padding: PaddingValues, maxLines: Int): Int {
    val measurer = rememberTextMeasurer()
    val direction = LocalLayoutDirection.current
    val width = with(LocalDensity.current) {
        (LocalConfiguration.current.screenWidthDp.dp - padding.calculateLeftPadding(direction) -
            padding.calculateRightPadding(direction)).roundToPx().coerceAtLeast(0)
    }
    return remember(text, style, width, maxLines) {
        measurer.measure(text, style, maxLines = maxLines, constraints = Constraints(maxWidth = width)).size.height
    }
}
