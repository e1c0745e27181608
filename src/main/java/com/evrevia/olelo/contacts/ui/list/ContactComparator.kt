/*
 * Orders contacts by display name through StringCompare.compareValues; both arguments must be
 * ContactEntry or the cast throws.
 */
package com.evrevia.olelo.contacts.ui.list

import common.ContactEntry
import common.StringCompare

class ContactComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return StringCompare.compareValues(
            (a as ContactEntry).displayName(),
            (b as ContactEntry).displayName()
        )
    }
}
