/*
 * Waits 200 milliseconds, then animates the given list state so the item at the given index
 * scrolls into view.
 */
package com.evrevia.olelo.voicemail

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

suspend fun scrollToItemAfterDelay(scrollState: LazyListState, index: Int) {
    delay(200)
    scrollState.animateScrollToItem(index)
}
