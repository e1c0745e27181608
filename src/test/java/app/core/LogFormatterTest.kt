/*
 * Checks LogFormatter's line shape: a millisecond timestamp, the priority letter, "/tag: " and the
 * message. A null tag prints "-", and ASSERT maps to "A".
 */
package app.core

import android.util.Log
import org.junit.Assert.assertTrue
import org.junit.Test

class LogFormatterTest {
    @Test
    fun linesCarryTimePriorityLetterTagAndMessage() {
        val line = LogFormatter.format(Log.WARN, "SIP", "keep alive lost", null)
        assertTrue(line, line.matches(Regex("""\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}\.\d{3} W/SIP: keep alive lost""")))
        assertTrue(LogFormatter.format(Log.ASSERT, null, "boom", null).endsWith(" A/-: boom"))
    }
}
