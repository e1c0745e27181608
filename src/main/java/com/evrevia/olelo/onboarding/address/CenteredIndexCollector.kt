/*
 * Turns a raw position into a list index by subtracting offset. It calls onSelected only when the
 * result falls inside items and drops other values.
 */
package com.evrevia.olelo.onboarding.address

import kotlinx.coroutines.flow.FlowCollector

private class CenteredIndexCollector<T>(
    private val offset: Int,
    private val items: List<String>,
    private val onSelected: (Int) -> Unit,
) : FlowCollector<T> {
    private suspend fun emitSelected(value: Int) {
        // For example, offset 2 and value 5 select index 3.
        val selectedIndex = value - offset
        if (selectedIndex in items.indices) {
            onSelected(selectedIndex)
        }
    }

    override suspend fun emit(value: T) {
        // Every value must be an Int, or the cast throws.
        emitSelected(value as Int)
    }
}
