/*
 * Pointer input handler that listens for taps on the contacts list. On each tap it reports the
 * tap's vertical position through onDrag and then resets the pull state in a coroutine launched on
 * the given scope. The callback runs synchronously before the reset is scheduled, so the position
 * is always delivered first.
 */
package com.evrevia.olelo.contacts.ui.list

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import common.PullState

class TapGestureHandler(
    private val onDrag: (Float) -> Unit,
    private val scope: CoroutineScope,
    private val pullState: PullState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { offset ->
                handleTap(onDrag, scope, pullState, offset.y)
            }
        )
    }

    companion object {
        // Reports the tapped y position, then clears the pull state after a short delay.
        fun handleTap(
            onDrag: (Float) -> Unit,
            scope: CoroutineScope,
            pullState: PullState,
            offset: Float
        ) {
            onDrag(offset)
            // The delayed reset runs on the supplied scope, so the tap callback returns at once.
            // If that scope is cancelled before the 300 ms pass, the reset does not happen.
            scope.launch {
                delay(300)
                pullState.setOffset(-1)
            }
        }
    }
}
