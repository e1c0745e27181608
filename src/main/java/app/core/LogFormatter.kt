package app.core

import android.util.Log
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Formats one line of the file log: local time, the priority letter as logcat shows it, the tag
 * and the message, e.g. "2024-05-01 14:03:07.123 W/SIP: message".
 */
object LogFormatter {
    private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")

    @JvmStatic
    fun format(priority: Int, tag: String?, message: String, t: Throwable?): String {
        // Timber already appends the stack trace to the message; only a throwable without a
        // message needs its trace written here.
        val text = if (message.isEmpty() && t != null) Log.getStackTraceString(t) else message
        return "${LocalDateTime.now().format(timeFormat)} ${letter(priority)}/${tag ?: "-"}: $text"
    }

    private fun letter(priority: Int): Char = when (priority) {
        Log.VERBOSE -> 'V'
        Log.DEBUG -> 'D'
        Log.INFO -> 'I'
        Log.WARN -> 'W'
        Log.ERROR -> 'E'
        Log.ASSERT -> 'A'
        else -> '?'
    }
}
