/*
 * A function object that ignores its argument and always returns null.
 */
package com.evrevia.olelo.contacts.ui.details

object NullResultFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
