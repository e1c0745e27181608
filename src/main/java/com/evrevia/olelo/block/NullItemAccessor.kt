/*
 * Reads items[index] but always returns null, so an out-of-range index still throws.
 */
package com.evrevia.olelo.block

class NullItemAccessor(private val items: List<Any?>) : (Int) -> Any? {
    fun getItemAt(index: Int) = items[index]
    override fun invoke(p1: Int): Nothing? {
        getItemAt(p1)
        return null
    }
}
