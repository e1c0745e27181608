/*
 * Combines two orderings. The base comparator decides first, and only on a tie are the display
 * names compared with the collator.
 */
package com.evrevia.olelo.contacts.ui.list

import common.ContactEntry
import java.text.Collator

class CollatorFallbackComparator<T>(
    private val baseComparator: Comparator<Any?>,
    private val collator: Collator
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val baseResult = baseComparator.compare(a, b)
        // A nonzero base result wins outright; for example, a base result of -1 is returned
        // without consulting the collator.
        if (baseResult != 0) return baseResult
        return collator.compare(
            (a as ContactEntry).displayName(),
            (b as ContactEntry).displayName()
        )
    }
}
