/*
 * Checks that PhoneNumberFormatter shows US numbers in national form whatever their punctuation or
 * country code, keeps other strings as given and maps null to empty. It also checks that
 * comparison goes by the number rather than its spelling.
 */
package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PhoneNumberFormatterTest {
    private val formatter = PhoneNumberFormatter()

    @Test
    fun usNumbersAreShownNationallyAndOthersKeptAsGiven() {
        assertEquals("(808) 555-1234", formatter.format("+18085551234"))
        assertEquals("(808) 555-1234", formatter.format("808.555.1234"))
        assertEquals("*97", formatter.format("*97"))
        assertEquals("", formatter.format(null))
    }

    @Test
    fun spellingsOfOneNumberAreTheSameNumber() {
        assertTrue(formatter.isSameNumber("+1 808-555-1234", "8085551234"))
        // Identical non-numeric strings also count as the same.
        assertTrue(formatter.isSameNumber("Private", "Private"))
        assertFalse(formatter.isSameNumber("8085551234", "8085551235"))
    }
}
