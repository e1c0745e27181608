/*
 * What the tutorial overlay shows: nothing, or one step. A step either points at an anchor on
 * screen with a bubble of text beside it, or is a blocking dialog holding only a next button.
 */
package com.evrevia.olelo.compose.tutorial

import android.graphics.Rect
import androidx.compose.ui.graphics.Color
import o.BubbleShape

sealed class TutorialState {
    object Hidden : TutorialState()

    class Showing(val step: TutorialStep) : TutorialState()
}

class TutorialStep(
    val anchorRect: Rect,
    val bubbleRadius: Int,
    val shapeType: BubbleShape,
    val titleRes: Int,
    val bodyRes: Int,
    val nextButtonRes: Int,
    val onNextClick: () -> Unit,
    val onPrevious: (() -> Unit)? = null,
    val onSkip: (() -> Unit)? = null,
    val backgroundColor: Color? = null,
    val animate: Boolean = true,
    val isDialog: Boolean = false,
)

/** The side of the bubble its arrow sits on, pointing at the anchor. */
enum class ArrowDirection {
    LEFT,
    RIGHT,
    BOTTOM,
}
