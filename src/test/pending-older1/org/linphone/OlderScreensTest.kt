package org.linphone

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.core.Contact
import com.evrevia.olelo.OleloCallActivity
import com.evrevia.olelo.OleloCallIncomingActivity
import com.evrevia.olelo.OleloCallOutgoingActivity
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.CallHistoryActivity
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.linphone.LinphoneModule
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.onboarding.OleloOnboardingActivity
import com.evrevia.olelo.voicemail.list.VoicemailActivity
import common.AppPreferences
import common.LinphonePreferences
import common.SipAccountManager
import java.time.Duration
import o.CallManager
import o.LinphoneContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.about.AboutActivity
import org.linphone.activities.LinphoneLauncherActivity
import org.linphone.core.Call
import org.linphone.core.TransportType
import org.linphone.settings.OleloSettingsActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each older screen, started by intent, opens with its layout; a few buttons reach their handlers. */
@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent = Intent(context, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { looper.idle() }

    private fun startCore() {
        LinphoneContext(LinphoneModule.provideCore(context)).start(false)
        SipAccountManager.createAccount("5550100001", "", "sip-secret", null, null, "sip.example.test", null, TransportType.Tls)
        looper.idleFor(Duration.ofSeconds(1))
        CallManager(LinphoneApi)
    }

    @Test
    fun launcherSendsASignedOutUserToOnboarding() {
        val launcher = open(LinphoneLauncherActivity::class.java)

        assertNotNull(launcher.findViewById<View>(R.id.progress_bar_view))
        assertEquals(OleloOnboardingActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun settingsSwitchStoresItsSetting() {
        val settings = open(OleloSettingsActivity::class.java)
        val ringtone = settings.findViewById<View>(R.id.pref_device_ringtone)!!

        ringtone.performClick()

        assertTrue(LinphonePreferences(context, AppPreferences(context)).useDeviceRingtone())
    }

    @Test
    fun aboutShowsItsLinks() {
        assertNotNull(open(AboutActivity::class.java).findViewById<View>(R.id.about_link))
    }

    @Test
    fun voicemailShowsItsList() {
        assertNotNull(open(VoicemailActivity::class.java).findViewById<View>(R.id.rv_voicemail))
    }

    @Test
    fun historyShowsACallsDetailsOrHandsTheListToTheMainScreen() {
        val intent = Intent(context, CallHistoryActivity::class.java)
            .putExtra("Contact", Contact(1, "Ada Lovelace", "5550100123", null))
            .putExtra("SipUri", "sip:5550100123@sip.example.test")
        assertNotNull(open(CallHistoryActivity::class.java, intent).findViewById<View>(R.id.history_detail_nested_scroll_view))

        val list = open(CallHistoryActivity::class.java)
        assertEquals(MainComposeActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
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
    }
}
