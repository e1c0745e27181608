/*
 * Checks AddressFormatter on phone numbers and SIP addresses. Numbers normalize to bare digits and
 * names stay unchanged. A SIP address splits into a shown user part and an "@domain" suffix. A
 * bare ten-digit number is formatted with an empty suffix, and only complete numbers are valid.
 */
package app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AddressFormatterTest {
    @Test
    fun numbersAreReducedToDigitsAndNamesKept() {
        assertEquals("18085551234", AddressFormatter.normalize("+1 (808) 555-1234"))
        assertEquals("alice", AddressFormatter.normalize("alice"))
    }

    @Test
    fun addressesSplitIntoShownUserAndDomain() {
        assertEquals("alice", AddressFormatter.getDisplayPrefix("sip:alice@example.org"))
        assertEquals("@example.org", AddressFormatter.getDisplaySuffix("sip:alice@example.org"))
        assertEquals("(808) 555-1234", AddressFormatter.getDisplayPrefix("8085551234"))
        assertEquals("", AddressFormatter.getDisplaySuffix("8085551234"))
    }

    @Test
    fun onlyWholeNumbersOfTheRegionAreValid() {
        assertTrue(AddressFormatter.isValidPhone("8085551234"))
        // Six digits, too short to be a whole number, so it is rejected.
        assertFalse(AddressFormatter.isValidPhone("808555"))
    }
}
