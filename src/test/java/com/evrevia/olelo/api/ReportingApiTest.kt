/*
 * Checks that the signed-in endpoints accept a push token, a number report, a call rating, a log
 * upload and an attribution record. Each request goes through the factory that builds its API from
 * the BackendEnvironment rule's builder. loggedInAccount runs before any API is built.
 */
package com.evrevia.olelo.api

import android.app.Application
import app.core.ApiServiceFactory
import app.core.OleloApiFactory
import com.evrevia.olelo.api.model.AddAttributionRequest
import com.evrevia.olelo.api.model.CallRating
import com.evrevia.olelo.api.model.OleloPushRegistration
import common.ApiFactory
import common.LogApiFactory
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportingApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun pushTokenNumberReportRatingLogsAndAttributionAreAccepted() = runBlocking {
        backend.loggedInAccount()
        val api = ApiFactory(backend.builder).create()
        // The registration is filled through its properties after construction.
        val registration = OleloPushRegistration().apply { RegistrationId = "push-token-1"; RegistrationType = 1 }

        assertTrue(api.registerPushToken(registration).isSuccessful)
        assertTrue(api.reportNumber("+1 808 555 0199", "Blacklist").isSuccessful)
        // The same number reported under "Blacklist" succeeds, while "Greylist" gets 400, so only
        // some list names are accepted.
        assertEquals(400, api.reportNumber("+1 808 555 0199", "Greylist").code())
        assertTrue(OleloApiFactory(backend.builder).create().submitCallRating(CallRating("call-1", 4f, 1_700_000_000)).isSuccessful)
        val logs = MultipartBody.Part.createFormData("logs", "logs.gz", byteArrayOf(31, -117, 8).toRequestBody("application/gzip".toMediaType()))
        // The log API takes a full URL on each call, so the URL is built from the test server's
        // base URL.
        assertTrue(LogApiFactory(backend.builder).create().upload(backend.server.baseUrl() + "api/logs", logs).isSuccessful)
        // The attribution request is built from a plain key-value map.
        val attribution = AddAttributionRequest.fromAFAttributes(mapOf("campaign" to "spring", "media_source" to "radio"))
        assertTrue(ApiServiceFactory(backend.builder).createAttributionApi().addAttribution(attribution).isSuccessful)
    }
}
