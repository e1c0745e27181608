/*
 * Draws a filled dot in a Compose draw scope, sized from a dp width, and offers that drawing as a
 * callable three-argument function.
 */
package com.evrevia.olelo.settings

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import kotlin.jvm.functions.Function3 as RowContent

internal class TrackDrawer(strokeWidth: Dp) : RowContent<DrawScope, Offset, Color, Unit> {
    private val strokeWidth: Dp = strokeWidth

    // Draws a circle at the given point, using the stored width as its radius
    fun drawTrack(drawScope: DrawScope, center: Offset, color: Color) {
        // The dp width is converted with the scope's density, so 4.dp at density 2 gives an 8 px
        // radius.
        drawScope.drawCircle(color = color, radius = with(drawScope) { strokeWidth.toPx() }, center = center)
    }

    /**
     * Passes the three arguments straight through, in order, as scope, center and color.
     */
    override fun invoke(p1: DrawScope, p2: Offset, p3: Color) {
        drawTrack(p1, p2, p3)
    }
}
