/*
 * Checks the failed-call screen's view model against a backend environment. Calling again redials
 * the number, and trying with caller ID off turns caller ID off in the preferences and then dials.
 */
package com.evrevia.olelo.incall

import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.callerid.CallerIdService
import com.evrevia.olelo.linphone.LinphoneApi
import app.core.OleloApiFactory
import common.AppPreferences
import common.LinphonePreferences
import java.time.Duration
import kotlinx.coroutines.runBlocking
import o.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InCallTest {
    @get:Rule
    val backend = BackendEnvironment()
    /**
     * Lazy, so the fixture is built inside a test, once the backend rule has set up its
     * environment.
     */
    private val f by lazy { CallsFixture(backend) }

    @Test
    fun failedScreenCallsAgainAndAgainWithCallerIdOff() {
        f.history.startEngine()
        backend.loggedInAccount()
        val prefs = LinphonePreferences(f.context, AppPreferences(f.context))
        val callerId = CallerIdService(prefs, OleloApiFactory(backend.builder), f.history.formatter)
        // Caller ID is enrolled and switched on first, so switching it off later is a real change.
        runBlocking { callerId.enroll(); callerId.updateActiveState(true) }
        val vm = CallFailedScreenViewModel(
            "failed-call", "Leilani", "8085550123", "dialer-call", CallEndReason.SPAM_608,
            f.inCallService, callerId, DeviceInfo(f.context),
        )

        vm.onCallAgainTapped()
        f.history.idle(Duration.ofSeconds(1))
        assertEquals("8085550123", LinphoneApi.getCalls().single().remoteAddress.username)
        // The redialled call is ended, so the next tap starts from no calls.
        LinphoneApi.getCalls().single().terminate()
        f.history.idle(Duration.ofSeconds(1))

        vm.onTryWithCallerIdOffTapped()
        f.history.waitUntil { LinphoneApi.getCalls().isNotEmpty() }
        // Read once a call exists, which the view model starts only after it switches caller ID
        // off.
        assertEquals(false, prefs.isCallerIdEnabled())
    }
}
