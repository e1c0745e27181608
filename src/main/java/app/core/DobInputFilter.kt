package app.core

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only digits and slashes into the date-of-birth field (MM/DD/YYYY).
 */
class DobInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { it.isDigit() || it == '/' }
        // null keeps the source as it is.
        return if (kept.length == end - start) null else kept
    }
}
