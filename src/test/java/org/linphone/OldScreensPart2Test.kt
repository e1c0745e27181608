/*
 * Starts each older screen by intent under Robolectric, against the BackendEnvironment rule's
 * server, and follows it through its job. The tests cover caller ID enrolment and switching on,
 * the offline message on that screen, call forwarding handing a dial code to a chooser, and
 * scheduled calls reading a calendar event and passing its number to the main activity. open idles
 * the looper and clears earlier activity starts, so later checks see only the screen's own starts.
 * WorkManager's delegate is dropped after each test.
 */
package org.linphone

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.core.OleloApiFactory
import calendar.CalendarProviderStandIn
import com.evrevia.olelo.R
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.callerid.CallerIdActivity
import com.evrevia.olelo.callforwarding.OleloCallForwardingActivity
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.scheduledcalls.ScheduledCallsActivity
import com.evrevia.olelo.testing.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The older caller ID, call forwarding and scheduled calls screens, each started by intent, do their job. */
@RunWith(RobolectricTestRunner::class)
class OldScreensPart2Test {
    /**
     * Its server answers the screens' requests; loggedInAccount, server.stop and builder are used
     * below.
     */
    @get:Rule
    val backend = BackendEnvironment()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** The application starts WorkManager, whose instance outlives the test's application; the next test starts without it. */
    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    /** The screen, started by intent; a signed-out user is also sent to sign in, which is not looked at here. */
    private fun <T : android.app.Activity> open(type: Class<T>): T =
        Robolectric.buildActivity(type, Intent(context, type)).setup().get().also {
            looper.idle()
            // Clears the starts made during setup, so nextStartedActivity later returns what the
            // screen starts on user action.
            shadowOf(it).clearNextStartedActivities()
        }

    /**
     * Collects text depth-first; buttons and edit fields count too, since they extend TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The cast throws if no dialog was shown or the latest one is not an AlertDialog.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestDialog() as AlertDialog

    @Test
    fun callerIdEnrolsAndTurnsOn() {
        backend.loggedInAccount()
        val screen = open(CallerIdActivity::class.java)
        val enroll = screen.findViewById<View>(R.id.caller_id_enroll)!!
        // The enrol button must be both visible and enabled before it is clicked.
        waitFor("the agreement") { enroll.visibility == View.VISIBLE && enroll.isEnabled }

        enroll.performClick()
        val switch = screen.findViewById<TextView>(R.id.caller_id_switch)!!
        waitFor("the enrolled number") { switch.visibility == View.VISIBLE && switch.isEnabled }
        // The enrolled number is shown in national format.
        assertEquals("(808) 555-0100", screen.findViewById<TextView>(R.id.caller_id_number)!!.text.toString())

        switch.performClick()
        // The effect is confirmed on the backend rather than the screen: the validated number's
        // IsOutboundANI must turn true, and it is fetched again on each poll.
        waitFor("caller ID on") { runBlocking { OleloApiFactory(backend.builder).create().fetchValidatedNumber().body()!!.IsOutboundANI } }
    }

    @Test
    fun callerIdOfflineSaysSoAndClosesWithTheMessage() {
        backend.loggedInAccount()
        // Stopping the server before the screen opens makes its first request fail.
        backend.server.stop()
        val screen = open(CallerIdActivity::class.java)
        waitFor("the no-network message") { ShadowAlertDialog.getLatestDialog()?.isShowing == true }

        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the message finishes the activity.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun callForwardingDialsTheCarriersCodeThroughTheDialer() {
        val telephony = context.getSystemService(TelephonyManager::class.java)
        // The carrier is detected from the network operator name, and the indicator is visible
        // right after setup.
        shadowOf(telephony).setNetworkOperatorName("Verizon Wireless")
        val screen = open(OleloCallForwardingActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.olelo_callforwarding_carrier_detected)!!.visibility)

        screen.findViewById<View>(R.id.olelo_callforwarding_disable)!!.performClick()
        looper.idle()
        // Confirming the dialog starts the dial through a chooser and finishes the screen.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The dial intent travels inside the chooser's EXTRA_INTENT.
        val dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("tel:*73", dial.data.toString())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun scheduledCallsListsACalendarCallAndHandsItsNumberToTheDialer() {
        // Registers CalendarProviderStandIn under the calendar authority so the screen's queries
        // reach it, then grants the read permission.
        Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_CALENDAR)
        // One day ahead and lasting one hour, so the event is upcoming.
        val tomorrow = System.currentTimeMillis() + 86_400_000
        context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, 1)
            put(CalendarContract.Events.TITLE, "Team sync")
            // The number sits in the description with spaces and a leading country code; the dial
            // data checked below holds only its ten national digits.
            put(CalendarContract.Events.DESCRIPTION, "Dial by your location\n+1 808 555 0142 US")
            put(CalendarContract.Events.DTSTART, tomorrow)
            put(CalendarContract.Events.DTEND, tomorrow + 3_600_000)
        })
        val screen = open(ScheduledCallsActivity::class.java)
        val list = screen.findViewById<ViewGroup>(R.id.recycler_view)!!
        waitFor("the calendar call") { "Team sync" in texts(list) }

        (0 until list.childCount).map { list.getChildAt(it) }.first { "Team sync" in texts(it) }.performClick()
        // Clicking the row shows a list dialog, whose first item is chosen.
        looper.idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)

        val dial = shadowOf(screen).nextStartedActivity
        // The number goes to the app's own main activity, not the system dialer.
        assertEquals(MainComposeActivity::class.java.name, dial.component?.className)
        // Only digits are compared, so separators or formatting in the data do not matter.
        assertEquals("8085550142", dial.data!!.schemeSpecificPart.filter(Char::isDigit))
    }
}
