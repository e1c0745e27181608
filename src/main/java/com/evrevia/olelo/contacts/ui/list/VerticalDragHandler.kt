/*
 * Pointer input handler for vertical drags on the contacts list. During a drag it reports the
 * pointer's current y position through onDrag, and when the drag ends it resets the pull state.
 * The companion functions hold the per-event logic, so the gesture lambdas only forward to them.
 */
package com.evrevia.olelo.contacts.ui.list

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import common.PullState

class VerticalDragHandler(
    private val pullState: PullState,
    private val onDrag: (Float) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectVerticalDragGestures(
            onDragEnd = {
                resetPullState(pullState)
            },
            onVerticalDrag = { change: androidx.compose.ui.input.pointer.PointerInputChange, dy: Float ->
                handleDrag(onDrag, change, dy)
            }
        )
    }

    companion object {
        /**
         * The shown code calls this only from onDragEnd, so a drag that ends normally resets the
         * pull state.
         */
        fun resetPullState(pullState: PullState) {
            pullState.setOffset(-1)
        }

        fun handleDrag(
            onDrag: (Float) -> Unit,
            change: androidx.compose.ui.input.pointer.PointerInputChange,
            dy: Float
        ) {
            // Reports the pointer's y position within the input area, not the movement since the
            // previous event.
            onDrag(change.position.y)
        }
    }
}
