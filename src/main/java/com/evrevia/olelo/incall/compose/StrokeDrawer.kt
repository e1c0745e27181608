/*
 * Draws a dot given a draw scope, a position and a color, so it can be passed wherever a
 * three-argument drawing function is expected.
 */
package com.evrevia.olelo.incall.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

/**
 * Draws a filled circle of radius [strokeWidth], centered on the given offset, in the given color.
 */
class StrokeDrawer(
    private val strokeWidth: Dp,
) : Function3<DrawScope, Offset, Color, Unit> {

    override fun invoke(
        drawScope: DrawScope,
        start: Offset,
        end: Color,
    ) {
        // The radius is converted with the scope's density, so 4 dp at density 2.0 gives an
        // 8-pixel radius.
        drawScope.drawStroke(
            start = start,
            end = end,
        )
    }

    // [start] is the circle's center, [end] its color.
    private fun DrawScope.drawStroke(
        start: Offset,
        end: Color,
    ) = drawCircle(
        color = end,
        radius = strokeWidth.toPx(),
        center = start,
    )
}
