package app.core

import java.time.format.DateTimeFormatter
import java.util.Date

/**
 * Formats a date as an ISO-8601 instant in UTC, e.g. 2024-05-01T12:30:00.250Z.
 */
object InstantFormatter {
    fun format(date: Date): String = DateTimeFormatter.ISO_INSTANT.format(date.toInstant())
}
