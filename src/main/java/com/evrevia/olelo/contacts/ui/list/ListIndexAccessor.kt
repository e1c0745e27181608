/*
 * Reads the item at the given index and always returns null; an out-of-range index still throws.
 */
package com.evrevia.olelo.contacts.ui.list

class ListIndexAccessor(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
