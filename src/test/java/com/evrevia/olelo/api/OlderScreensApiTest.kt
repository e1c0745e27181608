/*
 * Reaches the same logged-in account through ApiProvider's voicemail and general APIs and through
 * ApiModule's rating API, all built from one builder. Deleting the first voicemail lowers the
 * count by one. A password change succeeds. A call rating is accepted.
 */
package com.evrevia.olelo.api

import android.app.Application
import app.core.ApiModule
import app.core.ApiProvider
import com.evrevia.olelo.api.model.CallRating
import com.evrevia.olelo.api.model.account.ChangePasswordRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OlderScreensApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun olderScreensReachTheSameAccount() {
        backend.loggedInAccount()
        val provider = ApiProvider(backend.builder)

        // The account must start with at least one voicemail, since first() throws on an empty
        // list.
        val voicemails = provider.getVoicemailApi().getVoicemails().execute().body()!!
        assertTrue(provider.getVoicemailApi().deleteVoicemail(voicemails.first().id).execute().isSuccessful)
        // The list is fetched again after the delete; the count must be exactly one lower.
        assertEquals(voicemails.size - 1, provider.getVoicemailApi().getVoicemails().execute().body()!!.size)
        assertTrue(provider.getApi().changePassword(ChangePasswordRequest(BackendEnvironment.PASSWORD, "another-pass")).execute().body()!!.passwordChanged)
        // provideRatingApi is called directly with the test's builder, so the rating request
        // carries the same logged-in token.
        assertTrue(ApiModule.provideRatingApi(backend.builder).postRating(CallRating("call-2", 5f, 1_700_000_100)).execute().isSuccessful)
    }
}
