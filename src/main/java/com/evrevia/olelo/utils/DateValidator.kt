/*
 * Checks of a date typed as MM/DD/YYYY: its shape, and the age it gives today.
 */
package com.evrevia.olelo.utils

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle

object DateValidator {
    private val FORMAT = DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT)

    fun matches(text: String, pattern: String): Boolean = Regex(pattern).matches(text)

    /** True for a real date from which between [minYears] and [maxYears] years have passed. */
    fun inRange(text: String, minYears: Int, maxYears: Int): Boolean {
        val date = runCatching { LocalDate.parse(text, FORMAT) }.getOrNull() ?: return false
        val years = Period.between(date, LocalDate.now()).years
        return !date.isAfter(LocalDate.now()) && years in minYears..maxYears
    }
}
