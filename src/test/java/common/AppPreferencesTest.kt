/*
 * Checks that AppPreferences keeps values apart by the table name passed last to each call. It
 * also checks that clearAll empties both a named table and the default one.
 */
package common

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppPreferencesTest {
    private val prefs = AppPreferences(ApplicationProvider.getApplicationContext())

    @Test
    fun valuesAreKeptPerTableAndTypedByPutValue() {
        prefs.putString("emailAddress", "a@b.c", "olelo_intro_prefs")
        // The same key read from another table gives back the default.
        assertNull(prefs.getString("emailAddress", null, ""))
        // putValue picks the stored type from the value, so getBoolean reads it back.
        prefs.putValue("phoneValidated", true, "olelo_intro_prefs")
        assertTrue(prefs.getBoolean("phoneValidated", false, "olelo_intro_prefs"))
        // The version comes first and the agreement id second; reading by id "3" returns version
        // "7".
        prefs.saveSignedAgreement("7", "3", "signed_user_agreements")
        assertEquals("7", prefs.getSignedAgreementVersion("3", null, "signed_user_agreements"))
    }

    @Test
    fun clearAllEmptiesEveryTable() {
        prefs.putString("emailAddress", "a@b.c", "olelo_intro_prefs")
        prefs.putBoolean("migrated", true, "")
        prefs.clearAll()
        assertNull(prefs.getString("emailAddress", null, "olelo_intro_prefs"))
        assertFalse(prefs.getBoolean("migrated", false, ""))
    }
}
