/*
 * Runs LanguageManager against BackendEnvironment's test server with a logged-in account. One test
 * sets the caption language and checks that an unsupported code fails and keeps the earlier
 * choice. It then reads the stored value back from the server. The other sets the default locale
 * to es-MX, which has no exact match, and expects es-US, chosen by its language prefix.
 */
package com.evrevia.olelo

import android.app.Application
import app.core.OleloApiFactory
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.myaccount.awaitUntil
import core.OleloPreAuthApiFactory
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageManagerTest {
    @get:Rule
    val backend = BackendEnvironment()
    /**
     * Captured when the test instance is built, before a test changes the default, so that
     * restoreLocale can put it back. The default locale is shared across the whole JVM.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun languages() = LanguageManager(OleloApiFactory(backend.builder), OleloPreAuthApiFactory(backend.builder))

    @Test
    fun captionLanguageIsSetAtTheServerAndAnUnsupportedOneKeepsThePrevious() = runBlocking {
        backend.loggedInAccount()
        val manager = languages()

        assertTrue(manager.setSelectedLanguage("es-US").isSuccess)
        // An unsupported language comes back as a failed Result rather than an exception.
        assertTrue(manager.setSelectedLanguage("fr-FR").isFailure)

        assertEquals("es-US", manager.selectedLanguage)
        // A new API client reads the language from the server, which shows it was stored there and
        // not only in the manager's field.
        assertEquals("es-US", OleloApiFactory(backend.builder).create().getRecoLanguage().execute().body()!!.recoLanguage)
    }

    @Test
    fun deviceLocaleWithoutExactMatchPicksTheLanguageByItsPrefix() {
        backend.loggedInAccount()
        Locale.setDefault(Locale("es", "MX"))
        val manager = languages()
        var done = false

        // Matching finishes through a callback, so awaitUntil polls until done is set.
        manager.matchLocaleWhenReady { done = true }
        awaitUntil { done }

        assertEquals("es-US", manager.selectedLanguage)
    }
}
