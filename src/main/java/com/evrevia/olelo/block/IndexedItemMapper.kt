/*
 * Maps a list index to a transformed value, passing both the index and items[index] to transform.
 */
package com.evrevia.olelo.block

class IndexedItemMapper(private val transform: (Int, Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    fun mapIndexed(index: Int) = transform(index, items[index])

    override fun invoke(p1: Int): Any? = mapIndexed(p1)
}
