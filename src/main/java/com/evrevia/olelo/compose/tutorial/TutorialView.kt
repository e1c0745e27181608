/*
 * Renders one tutorial step. The state-level entry point either shows a blocking dialog that holds
 * only a next button, or resolves the step's resources and passes them to a layout overload. That
 * overload draws an overlay around an anchor rectangle and places a text bubble beside or above
 * it, choosing the side with findAnchorQuadrant. The bubble's size is only known after layout. So
 * the first composition positions it with zero width and height, onGloballyPositioned stores the
 * measured size in state, and the next composition repositions the bubble and re-aims its arrow.
 * The overlay and the bubble share one fade-in alpha.
 */
package com.evrevia.olelo.compose.tutorial

import android.graphics.Rect
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.math.max
import o.BubbleBody
import o.BubbleShape
import o.NextButton
import common.ThemeAccess
import o.TutorialOverlay

@Composable
fun TutorialView(state: TutorialState) {
    val isShowing = state is TutorialState.Showing
    // Any non-Showing state renders nothing, so the cast below cannot fail.
    if (!isShowing) return

    // The explicit cast lets state be used as Showing for the rest of the function.
    state as TutorialState.Showing
    val step = state.step

    if (step.isDialog) {
        // The dismiss callback is empty and back-press and outside clicks are disabled, so the
        // only way out of a dialog step is the next button's callback.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false,
            ),
        ) {
            NextButton(onClick = step.onNextClick)
        }
    } else {
        val anchorRect = step.anchorRect
        val bubbleRadius = step.bubbleRadius
        val shapeType = step.shapeType
        val title = stringResource(step.titleRes)
        val body = stringResource(step.bodyRes)
        val nextButtonText = stringResource(step.nextButtonRes)
        val onNextClick = step.onNextClick
        val onPrevious = step.onPrevious
        val onSkip = step.onSkip
        // This fallback is used only when the step sets no color. It differs from the overload's
        // own default, which is the theme's overlay color.
        val backgroundColor = step.backgroundColor
            ?: ThemeAccess.colors.surface.copy(alpha = 0.7f)

        TutorialView(
            anchorRect = anchorRect,
            bubbleRadius = bubbleRadius,
            shapeType = shapeType,
            title = title,
            body = body,
            nextButtonText = nextButtonText,
            onNextClick = onNextClick,
            onPrevious = onPrevious,
            onSkip = onSkip,
            backgroundColor = backgroundColor,
            animate = step.animate,
        )
    }
}

@Composable
fun TutorialView(
    modifier: Modifier = Modifier,
    anchorRect: Rect,
    bubbleRadius: Int,
    shapeType: BubbleShape,
    title: String,
    body: String,
    nextButtonText: String,
    onNextClick: () -> Unit,
    onPrevious: (() -> Unit)? = null,
    onSkip: (() -> Unit)? = null,
    backgroundColor: Color = ThemeAccess.colors.overlay,
    animate: Boolean = true,
) {
    val localDensity = LocalDensity.current
    // Both sizes start at 0 until the bubble Box is first measured. Placement code below treats 0
    // as "not yet known".
    var bubbleWidth by remember { mutableIntStateOf(0) }
    var bubbleHeight by remember { mutableIntStateOf(0) }
    // The arrow starts centred on its edge (0.5) until a measurement places it.
    var arrowProgress by remember { mutableFloatStateOf(0.5f) }
    // Keyed on title, so a new title gives a fresh Animatable at 0 and the step fades in again. If
    // only the body changes, the existing value stays at 1 and animating to 1 changes nothing.
    val alphaAnimatable = remember(title) { Animatable(0f) }

    LaunchedEffect(title, body) {
        if (animate) {
            // Without animation, the snap makes the content fully opaque immediately.
            alphaAnimatable.animateTo(1f, animationSpec = tween(durationMillis = 500))
        } else {
            alphaAnimatable.snapTo(1f)
        }
    }

    BoxWithConstraints(modifier.fillMaxSize()) {
        // Available width and height in pixels. All offsets below are in pixels.
        val win = localDensity.run { maxWidth.toPx() }.toInt()
        val wih = localDensity.run { maxHeight.toPx() }.toInt()
        val safeInsets = WindowInsets.safeDrawing
        // The safe-drawing top inset is obtained in pixels and converted back to pixels. It is
        // needed because the bubble Box is padded by these insets, so its offsets start below the
        // top inset.
        val topInsetWN = localDensity.run { safeInsets.getTop(localDensity).toDp().toPx() }.toInt()
        val bottomInsetWN = localDensity.run {
            safeInsets.getBottom(localDensity).toDp().toPx()
        }.toInt()
        // An anchor that touches no quadrant gives -1. In that case the width falls to the 80%
        // branch, the placement when matches nothing, and the bubble stays at offset (0,0) with no
        // arrow.
        val quadrant = findAnchorQuadrant(win, wih, anchorRect)
        val bubbleOffsetDp = 10.dp
        val bubbleOffsetPx = localDensity.run { bubbleOffsetDp.toPx() }.toInt()
        val bubbleMargin = localDensity.run { 12.dp.toPx() }.toInt()

        // Maximum bubble width: constrained to the space beside the anchor
        val maxSolidW = when (quadrant) {
            0 -> {
                // anchor in top-left: bubble to the right of the anchor
                val leftSpace = win - anchorRect.right
                // Capped at 70% of the width or the room right of the anchor. Example: width 1080,
                // anchor right 400, offset 30, margin 36 gives min(756, 614) = 614.
                minOf((win * 0.7).toInt(), leftSpace - bubbleOffsetPx - bubbleMargin)
            }
            1 -> {
                // anchor in top-right: bubble to the left of the anchor
                minOf((win * 0.7).toInt(), anchorRect.left - bubbleOffsetPx - bubbleMargin)
            }
            else -> (win * 0.8).toInt()
        }

        // Bubble position and arrow direction relative to the anchor
        var bubbleOffset = IntOffset(0, 0)
        var arrowDirection: ArrowDirection? = null

        when (quadrant) {
            0 -> {
                // Anchor in top-left → bubble to its right, arrow LEFT
                arrowDirection = ArrowDirection.LEFT
                val x = anchorRect.right + bubbleOffsetPx
                // The bubble top starts at 90% of the anchor's top.
                val y = (anchorRect.top * 0.9).toInt()
                val normY = y - topInsetWN
                // If the bubble's bottom would pass the bottom inset, it is pulled up to sit one
                // margin above it. The final max keeps it at least one margin from the top.
                val yOff = if ((normY + bubbleHeight) + topInsetWN > wih - bottomInsetWN) {
                    wih - bubbleHeight - bottomInsetWN - bubbleMargin - topInsetWN
                } else normY
                bubbleOffset = IntOffset(x, max(bubbleMargin, yOff))
            }
            1 -> {
                // Anchor in top-right → bubble to its left, arrow RIGHT
                arrowDirection = ArrowDirection.RIGHT
                // This uses the measured width, which is 0 on the first pass, so the bubble only
                // moves fully left of the anchor after measurement.
                val x = anchorRect.left - bubbleWidth - bubbleOffsetPx
                // The vertical start is a fixed 28% of the height, independent of the anchor's
                // position.
                val y = (wih * 0.28).toInt()
                val normY = y - topInsetWN
                val yOff = if ((normY + bubbleHeight) + topInsetWN > wih - bottomInsetWN) {
                    wih - bubbleHeight - bottomInsetWN - bubbleMargin - topInsetWN
                } else normY
                bubbleOffset = IntOffset(max(bubbleMargin, x), max(bubbleMargin, yOff))
            }
            2, 3 -> {
                // Anchor in bottom half → bubble above, arrow BOTTOM
                arrowDirection = ArrowDirection.BOTTOM
                // The bubble is centred horizontally on the anchor and sits above it by the
                // offset.
                var x = (anchorRect.exactCenterX() - (bubbleWidth / 2f)).toInt()
                val y = anchorRect.top - bubbleOffsetPx - bubbleHeight
                val yOff = max(bubbleMargin, y - topInsetWN)
                // The edge clamping waits for a real width. Example: width 1080, margin 36, bubble
                // 600, anchor centre 1000 gives x = 700, which overflows to 1300, so x becomes
                // 444.
                if (bubbleWidth > 0) {
                    if (x + bubbleWidth > win - bubbleMargin) {
                        x = win - bubbleWidth - bubbleMargin
                    }
                    x = max(bubbleMargin, x)
                }
                bubbleOffset = IntOffset(x, yOff)
            }
        }

        val bgColor = ThemeAccess.colors.highlight

        // Drawn first, so the bubble Box, a later child, sits above it.
        TutorialOverlay(
            anchorRect,
            bubbleRadius,
            shapeType,
            backgroundColor,
            bgColor,
            onSkip,
            alphaAnimatable.value,
        )

        Box(
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .offset { bubbleOffset }
                .widthIn(
                    200.dp,
                    localDensity.run { maxSolidW.toDp() }.coerceAtMost(450.dp),
                )
                .onGloballyPositioned { coords ->
                    bubbleWidth = coords.size.width
                    // Writing these state values recomposes, which recomputes bubbleOffset with
                    // the real size.
                    bubbleHeight = coords.size.height
                    val cx = anchorRect.exactCenterX()
                    val cy = anchorRect.exactCenterY()
                    val bx: Int = bubbleOffset.x
                    // The top inset is added back so that the bubble top and the anchor share
                    // window coordinates.
                    val by = bubbleOffset.y + topInsetWN
                    arrowProgress = when (arrowDirection) {
                        ArrowDirection.LEFT, ArrowDirection.RIGHT -> {
                            // The arrow is placed at the anchor centre's fraction along the
                            // bubble's height, clamped to 0.15–0.85 so it stays off the corners.
                            // Example: centre 500, top 270, height 400 gives 0.575.
                            if (bubbleHeight > 0)
                                ((cy - by) / bubbleHeight).coerceIn(0.15f, 0.85f)
                            else 0.5f
                        }
                        ArrowDirection.BOTTOM -> {
                            // Same as above along the width. Example: centre 1000, left 444, width
                            // 600 gives 0.927, which is clamped to 0.85.
                            if (bubbleWidth > 0)
                                ((cx - bx) / bubbleWidth).coerceIn(0.15f, 0.85f)
                            else 0.5f
                        }
                        null -> 0.5f
                    }
                },
        ) {
            BubbleBody(
                title = title,
                body = body,
                nextButtonText = nextButtonText,
                onNextClick = onNextClick,
                onPrevious = onPrevious,
                direction = arrowDirection,
                progress = arrowProgress,
                alpha = alphaAnimatable.value,
            )
        }
    }
}

/**
 * Returns 0–3 for top-left, top-right, bottom-left and bottom-right, picking the half-screen
 * quadrant with the largest overlap with the anchor, or -1 when there is no overlap.
 */
fun findAnchorQuadrant(screenWidth: Int, screenHeight: Int, anchorRect: Rect): Int {
    val tl = Rect(0, 0, screenWidth / 2, screenHeight / 2)
    val tr = Rect(screenWidth / 2, 0, screenWidth, screenHeight / 2)
    val bl = Rect(0, screenHeight / 2, screenWidth / 2, screenHeight)
    val br = Rect(screenWidth / 2, screenHeight / 2, screenWidth, screenHeight)
    // Rect.intersect shrinks each quadrant rect to its overlap with the anchor when they
    // intersect. That is why the widths and heights below measure the overlap, not the quadrant.
    // Rects that only touch at an edge do not count.
    val intersectTL = tl.intersect(anchorRect)
    val intersectTR = tr.intersect(anchorRect)
    val intersectBL = bl.intersect(anchorRect)
    val intersectBR = br.intersect(anchorRect)
    var maxArea = -1
    var quadrant = -1
    if (intersectTL) {
        val area = tl.width() * tl.height()
        // The strict comparison means ties go to the earlier quadrant. Example: on a 1000-wide
        // screen, anchor x 400–700 and y 100–200 overlaps top-left by 10000 and top-right by
        // 20000, so it returns 1.
        if (area > maxArea) { maxArea = area; quadrant = 0 }
    }
    if (intersectTR) {
        val area = tr.width() * tr.height()
        if (area > maxArea) { maxArea = area; quadrant = 1 }
    }
    if (intersectBL) {
        val area = bl.width() * bl.height()
        if (area > maxArea) { maxArea = area; quadrant = 2 }
    }
    if (intersectBR) {
        val area = br.width() * br.height()
        if (area > maxArea) { maxArea = area; quadrant = 3 }
    }
    return quadrant
}
