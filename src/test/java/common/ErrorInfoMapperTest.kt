/*
 * Checks that ErrorInfoMapper.map puts status, details and message in their fields and gives each
 * result its own id.
 */
package common

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ErrorInfoMapperTest {
    @Test
    fun failurePartsLandInTheirFields() {
        val named = ErrorInfoMapper.map(details = "EMAIL_IN_USE", code = 409, message = "Email taken")
        // The id is copied from the result, so equality compares only the other fields.
        assertEquals(ErrorInfoMapper(409, "EMAIL_IN_USE", "Email taken", id = named.id), named)

        val fromException = ErrorInfoMapper.map("", 99999, IOException("timeout"))
        assertEquals("timeout", fromException.message)
        assertEquals(99999, fromException.status)
        assertNotEquals(named.id, fromException.id)
    }
}
