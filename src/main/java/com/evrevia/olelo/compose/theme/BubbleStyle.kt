/*
 * The colour styles of the caption bubbles: the other party's bubble on the left, the user's on
 * the right, each with its text colour. Each mode has its own set, keyed by the value stored in
 * the preferences. The current style is shared app-wide: OleloTheme sets it from the stored value
 * and the settings picker sets it when the user picks one.
 */
package com.evrevia.olelo.compose.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

@Immutable
data class BubbleStyle(
    val leftBubbleColor: Color,
    val leftColor: Color,
    val rightBubbleColor: Color,
    val rightColor: Color,
    val rightBubbleBorderColor: Color,
) {
    companion object {
        private const val DEFAULT_VALUE = 0

        private val lightStyles = linkedMapOf(
            0 to BubbleStyle(Color(0xFFE7E8EE), Color(0xFF1A1C1E), Color(0xFFD4E3FF), Color(0xFF001C3A), Color(0xFFA5C8FF)),
            1 to BubbleStyle(Color(0xFFFFFFFF), Color(0xFF000000), Color(0xFF1B5FA8), Color(0xFFFFFFFF), Color(0xFF001C3A)),
            2 to BubbleStyle(Color(0xFFFFF0D6), Color(0xFF2B1700), Color(0xFFD6F5EC), Color(0xFF00201C), Color(0xFF82D5C8)),
        )

        private val darkStyles = linkedMapOf(
            0 to BubbleStyle(Color(0xFF282A2F), Color(0xFFE3E2E6), Color(0xFF004786), Color(0xFFD4E3FF), Color(0xFF1B5FA8)),
            1 to BubbleStyle(Color(0xFF000000), Color(0xFFFFFFFF), Color(0xFFA5C8FF), Color(0xFF00315F), Color(0xFFD4E3FF)),
            2 to BubbleStyle(Color(0xFF4A3A1F), Color(0xFFFFF0D6), Color(0xFF005048), Color(0xFF9EF2E4), Color(0xFF006A60)),
        )

        private var selected by mutableStateOf(lightStyles.getValue(DEFAULT_VALUE))

        /** The styles of one mode, by stored value, in picker order. */
        fun stylesFor(dark: Boolean): Map<Int, BubbleStyle> = if (dark) darkStyles else lightStyles

        /** The style stored as value in the given mode; an unknown value gives the mode's first style. */
        fun resolve(value: Int, dark: Boolean): BubbleStyle =
            stylesFor(dark)[value] ?: stylesFor(dark).getValue(DEFAULT_VALUE)

        /** The value to store for style, whichever mode it belongs to. */
        fun toPreferenceValue(style: BubbleStyle): Int =
            (lightStyles.entries + darkStyles.entries).firstOrNull { it.value == style }?.key ?: DEFAULT_VALUE

        /** The current style. */
        fun default(): BubbleStyle = selected

        fun select(style: BubbleStyle) {
            selected = style
        }

        fun setCurrent(style: BubbleStyle) = select(style)
    }
}
