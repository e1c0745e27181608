package org.linphone

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.evrevia.olelo.OleloCallActivity
import com.evrevia.olelo.OleloCallIncomingActivity
import com.evrevia.olelo.OleloCallOutgoingActivity
import com.evrevia.olelo.R
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.linphone.LinphoneModule
import common.SipAccountManager
import java.time.Duration
import o.CallManager
import o.LinphoneContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.linphone.core.TransportType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The older call screens (part of the older screens' test in src/test/pending-older1, moved here
 * because these screens build): each opens with its layout and its buttons reach the call.
 */
@RunWith(RobolectricTestRunner::class)
class OlderCallScreensTest {
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val looper get() = shadowOf(Looper.getMainLooper())

    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * The application starts WorkManager, whose instance outlives the test's application; the next test starts without it.
     * The screens opened are destroyed, so the listeners they keep in the static core registry don't act in the next test.
     */
    @After
    fun close() {
        opened.forEach { it.pause().stop().destroy() }
        WorkManagerImpl.setDelegate(null)
    }

    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent = Intent(context, type)): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get().also { looper.idle() }

    private fun startCore() {
        LinphoneContext(LinphoneModule.provideCore(context)).start(false)
        SipAccountManager.createAccount("5550100001", "", "sip-secret", null, null, "sip.example.test", null, TransportType.Tls)
        looper.idleFor(Duration.ofSeconds(1))
        CallManager(LinphoneApi)
    }

    @Test
    fun callScreensFollowTheirCalls() {
        startCore()
        val outgoing = CallManager.getInstance().placeCall("5550100123", "older screens test")!!
        val outgoingScreen = open(OleloCallOutgoingActivity::class.java)
        outgoingScreen.findViewById<View>(R.id.outgoing_hang_up)!!.performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(Call.State.Released, outgoing.state)

        val incoming = LinphoneApi.getCore()!!.receiveCall("sip:5550100999@sip.example.test")!!
        looper.idle()
        val incomingScreen = open(OleloCallIncomingActivity::class.java)
        incomingScreen.findViewById<View>(R.id.answer_button)!!.performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(Call.State.StreamsRunning, incoming.state)

        val inCall = open(OleloCallActivity::class.java)
        assertNotNull(inCall.findViewById<View>(R.id.olelo_caption_display))
        inCall.findViewById<View>(R.id.hang_up)!!.performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(Call.State.Released, incoming.state)

        // Two calls merged into a conference: its pause button takes the user out of the conference.
        listOf("5550100124", "5550100125").forEach {
            CallManager.getInstance().placeCall(it, "older screens test")
            looper.idleFor(Duration.ofSeconds(3))
        }
        LinphoneApi.getCore()!!.addAllToConference()
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(LinphoneApi.getCore()!!.isInConference)
        open(OleloCallActivity::class.java).findViewById<View>(R.id.conference_pause_or_resume)!!.performClick()
        assertFalse(LinphoneApi.getCore()!!.isInConference)
    }
}
