/*
 * Returns null as the content type for every index, but it still reads items, so an out-of-range
 * index throws.
 */
package com.evrevia.olelo.onboarding.address

// Content type for each list item: reads the item and reports no specific type.
private class ListItemAccessor(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
