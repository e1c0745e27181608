package com.evrevia.olelo.api

import android.app.Application
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoicemailApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun voicemailIsListedPlayedAndDeleted() = runBlocking {
        backend.loggedInAccount()
        val api = AzureApiFactory(backend.builder).create()
        val voicemail = api.getVoicemails().body()!!.first()
        assertTrue(voicemail.isNew)

        val audio = api.getVoicemail(voicemail.id).body()!!.bytes()
        assertEquals("RIFF", String(audio, 0, 4))
        assertFalse(api.getVoicemails().body()!!.first { it.id == voicemail.id }.isNew)

        assertTrue(api.deleteVoicemail(voicemail.id).isSuccessful)
        assertTrue(api.getVoicemails().body()!!.none { it.id == voicemail.id })
        assertEquals(404, api.deleteVoicemail(voicemail.id).code())
    }
}
