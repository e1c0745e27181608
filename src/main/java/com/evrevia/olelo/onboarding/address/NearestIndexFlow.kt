/*
 * Turns a flow of lazy list layouts into a flow of nearest-item indices. It does this by
 * collecting upstream through a NearestIndexCollector that forwards to the caller's collector.
 */
package com.evrevia.olelo.onboarding.address

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class NearestIndexFlow(
    private val upstream: Flow<LazyListLayoutInfo>,
) : Flow<Int> {
    /**
     * Each collect call starts its own upstream collection, so collectors share no state.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(
            NearestIndexCollector(collector)
        )
    }
}
