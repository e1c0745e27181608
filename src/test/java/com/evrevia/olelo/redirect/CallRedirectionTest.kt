/*
 * Tests the call redirection service as the system would hand it an outgoing call. Online, the app
 * places the call itself through the SIP engine and tells the system to cancel its own call.
 * Offline, nothing is placed and the number goes back to the system unchanged. Each test starts
 * the fixture's engine, builds a new service, places a call on a SIM handle, and runs the looper
 * for a while, so the asynchronous work is done before LinphoneApi and the shadow's redirection
 * result are checked.
 */
package com.evrevia.olelo.redirect

import android.content.ComponentName
import android.net.Uri
import android.telecom.PhoneAccountHandle
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.incall.CallsFixture
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.testing.goOnline
import java.time.Duration
import o.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCallRedirectionService.RedirectionResult.RedirectionResultType

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CallRedirectionTest {
    @get:Rule
    val backend = BackendEnvironment()
    /**
     * Lazy, so the fixture is made from the backend only after the rule has started.
     */
    private val f by lazy { CallsFixture(backend) }
    private val handle = PhoneAccountHandle(ComponentName("com.android.phone", "Telephony"), "sim1")

    /** The service as the system binds it; its fields as Hilt sets them. */
    private fun service() = Robolectric.buildService(MyCallRedirectionService::class.java).get().also {
        // The service is built without injection, so this field is set by hand. Whether the call
        // is redirected depends on the connectivity it reports.
        it.networkConnectivityCheck = DeviceInfo(f.context)
    }

    @Test
    fun onlineTheAppPlacesTheCallAndTheSystemDoesNot() {
        f.history.startEngine()
        goOnline(f.context)
        val service = service()

        shadowOf(service).placeCall(Uri.parse("tel:8085550123"), handle, true)
        // Two seconds of looper time let the call reach the engine before the assertions run.
        f.history.idle(Duration.ofSeconds(2))

        // The remote username is the dialled digits.
        assertEquals("8085550123", LinphoneApi.getCalls().single().remoteAddress.username)
        assertEquals(RedirectionResultType.CANCEL_CALL, shadowOf(service).redirectionResult.get().redirectionResultType)
    }

    @Test
    fun offlineTheCallIsHandedBackUnmodified() {
        f.history.startEngine()
        // Unlike the online test, goOnline is not called, so the device is left as the environment
        // starts it.
        val service = service()

        shadowOf(service).placeCall(Uri.parse("tel:8085550123"), handle, true)
        f.history.idle(Duration.ofSeconds(1))

        // No call was placed and the shadow records the plain hand-back.
        assertTrue(LinphoneApi.getCalls().isEmpty())
        assertEquals(RedirectionResultType.PLACE_CALL_UNMODIFIED, shadowOf(service).redirectionResult.get().redirectionResultType)
    }
}
