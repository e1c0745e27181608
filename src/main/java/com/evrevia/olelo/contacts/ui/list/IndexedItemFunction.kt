/*
 * Fetches the item at an index and builds a value from both the index and that item through
 * itemFactory.
 */
package com.evrevia.olelo.contacts.ui.list

class IndexedItemFunction(
    private val itemFactory: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return itemFactory(index, item)
    }
}
