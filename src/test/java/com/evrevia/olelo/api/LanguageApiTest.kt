/*
 * The language list comes from the pre-auth client, before any log-in. The last language in that
 * list is set as the recognition language through the logged-in client, then read back. A locale
 * that is not in the list is refused with 400.
 */
package com.evrevia.olelo.api

import android.app.Application
import app.core.OleloApiFactory
import com.evrevia.olelo.api.model.SetRecoLanguageRequest
import core.OleloPreAuthApiFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun supportedLanguageCanBeChosenForCaptions() = runBlocking {
        val languages = OleloPreAuthApiFactory(backend.builder).create().getSupportedLanguages().execute().body()!!.languages
        backend.loggedInAccount()
        val api = OleloApiFactory(backend.builder).create()

        // The last entry of the server's list is taken; the assertion below expects es-US.
        api.updateRecoLanguage(SetRecoLanguageRequest(languages.last().Locale))

        assertEquals("es-US", api.getRecoLanguage().execute().body()!!.recoLanguage)
        // fr-FR is not in the server's supported list, so the update is refused with 400.
        assertEquals(400, api.updateRecoLanguage(SetRecoLanguageRequest("fr-FR")).code())
    }
}
