/*
 * Waits 200 milliseconds, then animates the list back to its first item.
 */
package com.evrevia.olelo.block

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

suspend fun scrollToTopOnDelay(
    state: LazyListState,
) {
    delay(200L)
    state.animateScrollToItem(0)
}
