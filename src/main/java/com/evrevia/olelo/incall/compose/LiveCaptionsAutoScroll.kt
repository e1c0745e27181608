/*
 * Animates the captions list past its end, then clears the picture-in-picture flag only after that
 * scroll finishes.
 */
package com.evrevia.olelo.incall.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import o.LiveCaption

/**
 * Animates the live-captions list to index `items.size + 1`, then sets [pipState] to false.
 */
internal suspend fun scrollLiveCaptionsToEnd(
    listState: LazyListState,
    items: List<LiveCaption>,
    pipState: MutableState<Boolean>,
) {
    // Suspends until the animation ends, so with 3 captions the target index is 4.
    listState.animateScrollToItem(items.size + 1)
    pipState.value = false
}
