/*
 * Checks scheduled calls from the app's launch. Calendar events are inserted into a calendar
 * provider registered in the test, and the user signs in with the call permissions. The
 * scheduled-calls screen must list only the event whose description holds a dial-in number, show
 * that event's meeting ID and passcode, and dial the number when its button is tapped.
 */
package com.evrevia.olelo.scheduledcalls

import android.Manifest
import android.content.ContentValues
import android.provider.CalendarContract
import calendar.CalendarProviderStandIn
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.testing.AppStart
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Scheduled calls from the program's start: calendar events holding a number, listed and dialled. */
@RunWith(RobolectricTestRunner::class)
class ScheduledCallsFromStartTest {
    @get:Rule
    val start = AppStart()

    /**
     * Every event goes in calendar 1 and ends one hour after it starts (3,600,000 ms).
     */
    private fun addEvent(title: String, description: String, start: Long) {
        this.start.app.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, 1)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, start + 3_600_000)
        })
    }

    @Test
    fun calendarEventsWithANumberAreListedAndDialled() {
        // The provider must be registered under the calendar authority before addEvent inserts
        // anything. Otherwise the inserts reach no provider.
        Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(start.app).grantPermissions(Manifest.permission.READ_CALENDAR)
        // 86,400,000 ms is one day, so both events lie in the future.
        val tomorrow = System.currentTimeMillis() + 86_400_000
        addEvent("Lunch", "At the usual place", tomorrow)
        // The description spreads the meeting ID, passcode and phone number over separate lines.
        addEvent("Team sync", "Join Zoom Meeting\nMeeting ID: 812 3456 7890\nPasscode: 4321\nDial by your location\n+1 808 555 0142 US", tomorrow)
        val main = start.signInForCalls()

        start.navigateTo(main, "scheduled_calls")
        start.waitUntil { "Team sync" in start.texts() }
        // The lunch event has no number, so it is left out of the list.
        assertFalse("Lunch" in start.texts())
        // endsWith allows the screen to put a label before each value.
        assertTrue(start.texts().any { it.endsWith("812 3456 7890") } && start.texts().any { it.endsWith("4321") })

        // The button shows the number in local format, without the +1. The call that follows must
        // have the bare ten digits 8085550142 as its username.
        start.click("dial (808) 555-0142")
        start.waitUntil { LinphoneApi.getCurrentOrFirstCall()?.remoteAddress?.username == "8085550142" }
    }
}
