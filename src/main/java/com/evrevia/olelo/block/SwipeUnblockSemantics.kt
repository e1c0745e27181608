/*
 * Reusable semantics lambda that labels swipe-to-unblock rows; invoke applies the label by passing
 * the text to a0.
 */
package com.evrevia.olelo.block

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.a0

object SwipeUnblockSemantics : (SemanticsPropertyReceiver) -> Unit {
    fun SemanticsPropertyReceiver.applySwipeSemantics() {
        a0("swipe to unblock")
    }

    override fun invoke(p1: SemanticsPropertyReceiver) {
        p1.applySwipeSemantics()
    }
}
