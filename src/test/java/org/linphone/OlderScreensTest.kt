/*
 * Robolectric opens each screen from an intent and then drains the main looper, so work posted
 * during start-up has run before the assertions. Most tests only check that the screen's layout is
 * present. The launcher and history tests also check which activity the screen started, using the
 * record kept by the activity's Robolectric shadow. The settings test checks the stored value
 * instead of the view's state.
 */
package org.linphone

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.core.Contact
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.CallHistoryActivity
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.onboarding.OleloOnboardingActivity
import com.evrevia.olelo.voicemail.list.VoicemailActivity
import common.AppPreferences
import common.LinphonePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.about.AboutActivity
import org.linphone.activities.LinphoneLauncherActivity
import org.linphone.settings.OleloSettingsActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each older screen, started by intent, opens with its layout; a few buttons reach their handlers. */
@RunWith(RobolectricTestRunner::class)
class OlderScreensTest {
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs anything those steps posted, such as a deferred startActivity. By default the intent
     * names only the class and carries no extras.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent = Intent(context, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { looper.idle() }

    @Test
    fun launcherSendsASignedOutUserToOnboarding() {
        val launcher = open(LinphoneLauncherActivity::class.java)

        assertNotNull(launcher.findViewById<View>(R.id.progress_bar_view))
        // The launcher shows its progress view and also forwards, so both the layout and the next
        // started activity are checked. isFinishing then confirms that the launcher closed itself
        // after forwarding.
        assertEquals(OleloOnboardingActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun settingsSwitchStoresItsSetting() {
        val settings = open(OleloSettingsActivity::class.java)
        val ringtone = settings.findViewById<View>(R.id.pref_device_ringtone)!!

        ringtone.performClick()

        // The setting is read back through a new LinphonePreferences on the application context.
        // This shows that the click stored the value, rather than only changing the switch on
        // screen.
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
        // CallHistoryActivity chooses what to do from its extras. With a Contact and a SipUri it
        // shows that call's details. Opened again below with a bare intent, it starts
        // MainComposeActivity instead.
        val intent = Intent(context, CallHistoryActivity::class.java)
            .putExtra("Contact", Contact(1, "Ada Lovelace", "5550100123", null))
            .putExtra("SipUri", "sip:5550100123@sip.example.test")
        assertNotNull(open(CallHistoryActivity::class.java, intent).findViewById<View>(R.id.history_detail_nested_scroll_view))

        val list = open(CallHistoryActivity::class.java)
        assertEquals(MainComposeActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }
}
