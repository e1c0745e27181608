/*
 * Adapts lazy list layout snapshots into item indices that are sent to the downstream collector.
 * Each snapshot is measured against the viewport center and yields at most one emission.
 */
package com.evrevia.olelo.onboarding.address

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlin.math.abs
import kotlinx.coroutines.flow.FlowCollector

// Emits the index of the visible item closest to the viewport center, if any item is visible.
class NearestIndexCollector<T>(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<T> {
    private suspend fun emitNearestIndex(value: LazyListLayoutInfo) {
        // With viewportStartOffset 0 and viewportEndOffset 800, this gives a center of 400.
        val center = (value.viewportStartOffset + value.viewportEndOffset) / 2
        // minByOrNull returns null when nothing is visible, so no index is emitted. On a tie, the
        // first visible item wins.
        value.visibleItemsInfo
            .minByOrNull { item -> abs(item.offset + item.size / 2 - center) }
            ?.let { nearest -> downstream.emit(nearest.index) }
    }

    override suspend fun emit(value: T) {
        // Every value must be a LazyListLayoutInfo, or the cast throws.
        emitNearestIndex(value as LazyListLayoutInfo)
    }
}
