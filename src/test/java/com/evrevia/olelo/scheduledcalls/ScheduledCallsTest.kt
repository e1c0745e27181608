package com.evrevia.olelo.scheduledcalls

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.os.Looper
import android.provider.CalendarContract
import calendar.CalendarProviderStandIn
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.linphone.LinphoneModule
import com.evrevia.olelo.myaccount.awaitUntil
import common.ScreenSharedState
import common.SipAccountManager
import java.time.Duration
import o.CallManager
import o.LinphoneContext
import o.PhoneNumberFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.TransportType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduledCallsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun addEvent(title: String, description: String, start: Long) {
        app.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, 1)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, start + 3_600_000)
        })
    }

    @Test
    fun calendarEventsWithANumberAreListedAndDialled() {
        Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        val tomorrow = System.currentTimeMillis() + 86_400_000
        addEvent("Lunch", "At the usual place", tomorrow)
        addEvent("Team sync", "Join Zoom Meeting\nMeeting ID: 812 3456 7890\nPasscode: 4321\nDial by your location\n+1 808 555 0142 US", tomorrow)
        val core = LinphoneModule.provideCore(app)
        LinphoneContext(core).start(false)
        SipAccountManager.createAccount("5550100001", "", "sip-secret", null, null, "sip.example.test", null, TransportType.Tls)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val model = ScheduledEventsViewModel(CallManager(LinphoneApi), ScheduledCallManager(app, PhoneNumberFormatter()), ScreenSharedState())

        model.onStart()
        awaitUntil { model.uiState.value.isNotEmpty() }

        val event = model.uiState.value.single()
        assertEquals("Team sync", event.title)
        assertEquals(listOf("(808) 555-0142"), event.phoneNumbers)
        assertEquals("812 3456 7890", event.meetingId)
        assertEquals("4321", event.passcode)

        model.dialNumber(event.phoneNumbers.single())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("8085550142", LinphoneApi.getCurrentOrFirstCall()!!.remoteAddress.username)
    }
}
