/*
 * Under a bare Application, so the app's own start-up is skipped, shortcut ids stored through
 * OleloPreferences must come back in their pinning order.
 */
package org.linphone.settings

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OleloPreferencesTest {
    private val prefs = OleloPreferences(ApplicationProvider.getApplicationContext())

    @Test
    fun shortcutsKeepTheirPinningOrder() {
        // The order 7, 3, 12 matches neither string sorting nor numeric sorting, so only kept
        // insertion order passes.
        prefs.setShortcutIds(linkedSetOf("7", "3", "12"))
        assertEquals(listOf("7", "3", "12"), prefs.shortcutIds())
    }
}
