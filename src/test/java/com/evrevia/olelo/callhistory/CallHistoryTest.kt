/*
 * Runs real CallManager calls on the engine started by HistoryFixture: one placed and then ended,
 * one incoming and then declined. It then reads CallLogsService without its cache. Both numbers
 * must appear, and the declined incoming call must be typed as missed. A display-name lookup with
 * no username must keep the name given.
 */
package com.evrevia.olelo.callhistory

import com.evrevia.olelo.linphone.LinphoneApi
import java.time.Duration
import kotlinx.coroutines.runBlocking
import o.CallManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Reason
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CallHistoryTest {
    private val f = HistoryFixture()

    @Test
    fun callsOnTheEngineAreListedAndADeclinedOneIsMissed() {
        val core = f.startEngine()
        val service = f.callLogsService
        val callManager = CallManager(LinphoneApi)
        val call = callManager.placeCall("5550100123", "dialer-call")!!
        // Three seconds of idle let the placed call progress before it is ended.
        f.idle(Duration.ofSeconds(3))
        callManager.terminateCall(call)
        val incoming = core.receiveCall("sip:5550100999@sip.example.test")!!
        f.idle()
        // The incoming call is declined from the app side with Reason.Declined.
        callManager.declineCall(incoming, Reason.Declined)
        f.idle(Duration.ofSeconds(1))

        // preferCache = false makes each poll read afresh; waitUntil runs the looper until two
        // logs exist.
        f.waitUntil { runBlocking { service.get(preferCache = false).size } == 2 }
        val logs = runBlocking { service.get(preferCache = false) }
        assertEquals(setOf("5550100999", "5550100123"), logs.map { it.number }.toSet())
        val declined = logs.single { it.number == "5550100999" }
        // A declined incoming call counts as missed.
        assertEquals(CallType.Incoming(isMissed = true), declined.callType)
        // A caller whose address has no user part keeps the name they give.
        assertEquals("Kai Akana", runBlocking { f.names.resolveUsername(username = null, displayName = "Kai Akana") }.displayName)
    }
}
