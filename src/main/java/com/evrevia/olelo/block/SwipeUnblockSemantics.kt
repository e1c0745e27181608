/*
 * Reusable semantics lambda that labels swipe-to-unblock rows; invoke sets the label as the content
 * description.
 */
package com.evrevia.olelo.block

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

object SwipeUnblockSemantics : (SemanticsPropertyReceiver) -> Unit {
    fun SemanticsPropertyReceiver.applySwipeSemantics() {
        contentDescription = "swipe to unblock"
    }

    override fun invoke(p1: SemanticsPropertyReceiver) {
        p1.applySwipeSemantics()
    }
}
