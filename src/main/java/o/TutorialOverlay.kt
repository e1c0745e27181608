/*
 * The pieces the tutorial view draws: the dimmed overlay with a cut-out around the anchor, the
 * text bubble with its arrow pointing at the anchor, and the lone next button of a dialog step.
 */
package o

import android.graphics.Rect
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.tutorial.ArrowDirection
import common.AppButton
import common.AppText
import common.ThemeAccess

/** The outline of the cut-out around the anchor. */
enum class BubbleShape {
    CIRCLE,
    ROUNDED_RECTANGLE,
}

/**
 * Dims the whole window except the anchor. A circle takes bubbleRadius as its radius (half the
 * anchor's larger side when 0); a rounded rectangle takes it as its corner radius. A tap on the
 * dimmed area skips the tutorial when onSkip is given.
 */
@Composable
fun TutorialOverlay(
    anchorRect: Rect,
    bubbleRadius: Int,
    shapeType: BubbleShape,
    backgroundColor: Color,
    highlightColor: Color,
    onSkip: (() -> Unit)?,
    alpha: Float,
) {
    val skip = if (onSkip != null) {
        Modifier
            .semantics { contentDescription = "skip tutorial" }
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onSkip() }
    } else {
        Modifier
    }
    Canvas(
        Modifier
            .fillMaxSize()
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen, alpha = alpha)
            .then(skip),
    ) {
        drawRect(backgroundColor)
        val stroke = Stroke(width = 2.dp.toPx())
        when (shapeType) {
            BubbleShape.CIRCLE -> {
                val center = Offset(anchorRect.exactCenterX(), anchorRect.exactCenterY())
                val radius = if (bubbleRadius > 0) bubbleRadius.toFloat() else maxOf(anchorRect.width(), anchorRect.height()) / 2f
                drawCircle(Color.Transparent, radius, center, blendMode = BlendMode.Clear)
                drawCircle(highlightColor, radius, center, style = stroke)
            }
            BubbleShape.ROUNDED_RECTANGLE -> {
                val topLeft = Offset(anchorRect.left.toFloat(), anchorRect.top.toFloat())
                val size = Size(anchorRect.width().toFloat(), anchorRect.height().toFloat())
                val corner = CornerRadius(bubbleRadius.toFloat())
                drawRoundRect(Color.Transparent, topLeft, size, corner, blendMode = BlendMode.Clear)
                drawRoundRect(highlightColor, topLeft, size, corner, style = stroke)
            }
        }
    }
}

/**
 * The text bubble: title, body, and the previous (when given) and next buttons. Its arrow sits on
 * the side direction names, at progress (0 to 1) along that side; no direction draws no arrow.
 */
@Composable
fun BubbleBody(
    title: String,
    body: String,
    nextButtonText: String,
    onNextClick: () -> Unit,
    onPrevious: (() -> Unit)?,
    direction: ArrowDirection?,
    progress: Float,
    alpha: Float,
) {
    val color = ThemeAccess.colors.surface
    val arrow = 10.dp
    Column(
        modifier = Modifier
            .alpha(alpha)
            .drawBehind {
                val a = arrow.toPx()
                val path = Path()
                when (direction) {
                    ArrowDirection.LEFT -> {
                        val y = size.height * progress
                        path.moveTo(a, y - a); path.lineTo(0f, y); path.lineTo(a, y + a)
                    }
                    ArrowDirection.RIGHT -> {
                        val y = size.height * progress
                        path.moveTo(size.width - a, y - a); path.lineTo(size.width, y); path.lineTo(size.width - a, y + a)
                    }
                    ArrowDirection.BOTTOM -> {
                        val x = size.width * progress
                        path.moveTo(x - a, size.height - a); path.lineTo(x, size.height); path.lineTo(x + a, size.height - a)
                    }
                    null -> {}
                }
                path.close()
                drawPath(path, color)
                drawRoundRect(
                    color,
                    Offset(if (direction == ArrowDirection.LEFT) a else 0f, 0f),
                    Size(size.width - if (direction == ArrowDirection.LEFT || direction == ArrowDirection.RIGHT) a else 0f,
                        size.height - if (direction == ArrowDirection.BOTTOM) a else 0f),
                    CornerRadius(12.dp.toPx()),
                )
            }
            .padding(start = arrow + 8.dp, end = arrow + 8.dp, top = 12.dp, bottom = arrow + 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        AppText(text = title, style = ThemeAccess.typography.header, color = ThemeAccess.colors.onSurface)
        AppText(text = body, style = ThemeAccess.typography.body, color = ThemeAccess.colors.onSurface)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            if (onPrevious != null) {
                TextButton(onClick = onPrevious) { AppText(text = stringResource(R.string.tutorial_previous)) }
            }
            AppButton(onClick = onNextClick) { AppText(text = nextButtonText) }
        }
    }
}

/** The only control of a dialog step. */
@Composable
fun NextButton(onClick: () -> Unit) {
    AppButton(onClick = onClick) { AppText(text = stringResource(R.string.next)) }
}
