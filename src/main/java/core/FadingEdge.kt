/*
 * Fades the content of a scrolling container into a colour at the edges that have more to scroll
 * to: the top while it can scroll back, the bottom while it can scroll on.
 */
package core

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.fadingEdge(scrollState: ScrollState, color: Color, length: Dp = 24.dp): Modifier = drawWithContent {
    drawContent()
    val edge = length.toPx()
    // Inside the scroll container the visible part starts at the scroll offset.
    val top = scrollState.value.toFloat()
    val bottom = top + scrollState.viewportSize
    if (scrollState.canScrollBackward) {
        drawRect(Brush.verticalGradient(listOf(color, Color.Transparent), top, top + edge), Offset(0f, top), Size(size.width, edge))
    }
    if (scrollState.canScrollForward) {
        drawRect(Brush.verticalGradient(listOf(Color.Transparent, color), bottom - edge, bottom), Offset(0f, bottom - edge), Size(size.width, edge))
    }
}
