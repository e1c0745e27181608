/*
 * Rebuilds the whole field after each change that is not a deletion. beforeTextChanged marks
 * deletions, afterTextChanged rewrites the text from its first eight digits, and a flag keeps that
 * rewrite from setting off another pass.
 */
package app.core

import android.text.Editable
import android.text.TextWatcher

/**
 * Puts the slashes of MM/DD/YYYY into the date-of-birth field as the digits are typed; deleting
 * is left alone.
 */
class DobTextWatcher : TextWatcher {
    private var deleting = false
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        deleting = after < count
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // The formatting flag stops the replace below, which calls this watcher again, from
        // reformatting its own output.
        if (formatting || deleting) return
        val digits = s.filter { it.isDigit() }.take(8)
        val formatted = buildString {
            digits.forEachIndexed { i, c ->
                append(c)
                // Typing 0315 gives 03/15/ and 03151990 gives 03/15/1990.
                if ((i == 1 || i == 3) && (i < digits.length - 1 || digits.length < 8)) append('/')
            }
        }
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
    }
}
