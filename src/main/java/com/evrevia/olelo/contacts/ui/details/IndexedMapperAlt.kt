/*
 * Looks up the item at an index and returns it mapped through mapFn; an out-of-range index throws
 * from the list lookup.
 */
package com.evrevia.olelo.contacts.ui.details

class IndexedMapperAlt(
    private val mapFn: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return mapFn(item)
    }
}
