/*
 * Tests BubbleStyle's mapping between a picked style and its stored value. The value of a dark
 * style brings that style back in dark mode and the same key's style in light mode. A value with
 * no style falls back to the mode's first style.
 */
package com.evrevia.olelo.compose.theme

import org.junit.Assert.assertEquals
import org.junit.Test

class BubbleStyleTest {
    @Test
    fun aPickedStyleIsStoredAsTheValueThatBringsItBackInItsMode() {
        val darkStyles = BubbleStyle.stylesFor(dark = true)
        val picked = darkStyles.values.last()

        val stored = BubbleStyle.toPreferenceValue(picked)

        assertEquals(darkStyles.keys.last(), stored)
        assertEquals(picked, BubbleStyle.resolve(stored, dark = true))
        assertEquals(BubbleStyle.stylesFor(dark = false).getValue(stored), BubbleStyle.resolve(stored, dark = false))
    }

    @Test
    fun anUnknownStoredValueGivesTheModesFirstStyle() {
        assertEquals(BubbleStyle.stylesFor(dark = false).values.first(), BubbleStyle.resolve(42, dark = false))
    }
}
