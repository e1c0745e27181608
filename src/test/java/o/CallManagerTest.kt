/*
 * Drives CallManager, CoreWrapper and AcceptCallAction against a started Linphone core that holds
 * one TLS account, checking call states, logs and listener callbacks. Between actions, each test
 * advances simulated time with idleFor on the main looper, and the state checks rely on those
 * waits; for example, a placed call must reach StreamsRunning within two seconds. Incoming calls
 * come from core.receiveCall. Outcomes are read back through LinphoneApi's call logs, call count
 * and registered listeners.
 */
package o

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.core.AcceptCallAction
import app.core.CoreWrapper
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.linphone.LinphoneModule
import common.ConferenceStateListener
import common.SipAccountManager
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.Reason
import org.linphone.core.TransportType
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallManagerTest {
    /**
     * A getter, so the shadow is looked up on each use.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var core: Core
    private lateinit var callManager: CallManager

    @Before
    fun setUp() {
        core = LinphoneModule.provideCore(ApplicationProvider.getApplicationContext())
        LinphoneContext(core).start(false)
        // The account is created, then given a second of looper time before any call is placed.
        SipAccountManager.createAccount("5550100001", "", "sip-secret", null, null, "sip.example.test", null, TransportType.Tls)
        looper.idleFor(Duration.ofSeconds(1))
        // Built on the LinphoneApi object, the same one the tests read logs and counts from.
        callManager = CallManager(LinphoneApi)
    }

    @Test
    fun placedCallConnectsAndHangUpLeavesItsLog() {
        // A punctuated number is accepted; the logged address below holds only its digits.
        val call = callManager.placeCall("(555) 010-0123", "dialer-call")!!
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(Call.State.StreamsRunning, call.state)

        // Five more seconds while connected, plus up to two from the wait above, put the logged
        // duration in 5..7 seconds.
        looper.idleFor(Duration.ofSeconds(5))
        callManager.terminateCall(call)
        looper.idleFor(Duration.ofSeconds(1))

        val log = LinphoneApi.getCallLogs2().first()
        assertEquals(Call.Dir.Outgoing, log.dir)
        assertEquals(Call.Status.Success, log.status)
        assertTrue(log.duration in 5..7)
        assertEquals("sip:5550100123@sip.example.test", log.toAddress.asStringUriOnly())
    }

    @Test
    fun callsPausedTogetherAreResumed() {
        val call = callManager.placeCall("(555) 010-0123", "dialer-call")!!
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(Call.State.StreamsRunning, call.state)
        // Pausing goes through the CoreWrapper singleton rather than CallManager; resumeCall with
        // no argument then resumes the paused call.
        CoreWrapper.INSTANCE.pauseAllCalls()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(Call.State.Paused, call.state)

        CoreWrapper.INSTANCE.resumeCall()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(Call.State.StreamsRunning, call.state)
    }

    @Test
    fun incomingCallAnsweredConnects() {
        // The returned call is not kept; it is fetched back through LinphoneApi to show the app
        // sees it.
        core.receiveCall("sip:5550100999@sip.example.test")
        looper.idle()
        val call = LinphoneApi.getCurrentOrFirstCall()!!
        assertEquals(Call.State.IncomingReceived, call.state)

        AcceptCallAction.INSTANCE.invoke(call)
        looper.idleFor(Duration.ofSeconds(1))

        assertEquals(Call.State.StreamsRunning, call.state)
    }

    @Test
    fun declinedIncomingCallIsLoggedDeclined() {
        val call = core.receiveCall("sip:5550100999@sip.example.test")!!
        looper.idle()

        callManager.declineCall(call, Reason.Declined)
        looper.idleFor(Duration.ofSeconds(1))

        val log = LinphoneApi.getCallLogs2().first()
        assertEquals(Call.Dir.Incoming, log.dir)
        assertEquals(Call.Status.Declined, log.status)
        // The caller's username is logged as bare digits.
        assertEquals("5550100999", log.fromAddress.username)
    }

    @Test
    fun terminateWithReasonDeclinesARingingCallButEndsAnAnsweredOne() {
        val ringing = core.receiveCall("sip:5550100998@sip.example.test")!!
        looper.idle()
        // With Reason.Declined, a ringing call ends declined, as its log's error info records. The
        // connected call below ends normally with Success.
        callManager.terminateCall(ringing, Reason.Declined)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(Reason.Declined, ringing.callLog.errorInfo.reason)

        val answered = callManager.placeCall("5550100123", "home")!!
        looper.idleFor(Duration.ofSeconds(2))
        callManager.terminateCall(answered, Reason.Declined)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(Call.Status.Success, answered.callLog.status)
    }

    @Test
    fun listenersHearTheLastCallEndAsCallsEnded() {
        val ended = CountDownLatch(1)
        val listener = object : ConferenceStateListener {
            // onCallsEnded is expected once, when the only call ends, so the latch needs one
            // count.
            override suspend fun onCallsEnded(core: Core) = ended.countDown()
        }
        LinphoneApi.registerCoreListener("[test]", listener)
        val call = callManager.placeCall("5550100123", "dialer-call")!!
        looper.idleFor(Duration.ofSeconds(2))
        callManager.terminateCall(call)
        looper.idleFor(Duration.ofSeconds(1))

        assertTrue(ended.await(5, TimeUnit.SECONDS))
        LinphoneApi.unregisterCoreListener("[test]")
    }

    @Test
    fun callToNoAddressIsNotPlaced() {
        // An empty address gives null and creates no call.
        assertNull(callManager.placeCall("", "dialer-call"))
        assertEquals(0, LinphoneApi.getCallsCount())
    }
}
