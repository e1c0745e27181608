/*
 * Reads calendar events that start after today's local midnight, plus all-day events, and keeps
 * those whose descriptions contain NANP phone numbers. Each kept event becomes a ScheduledEvent,
 * and the list is sorted by start time. loadScheduledCalls is the entry point: it checks
 * READ_CALENDAR, then runs queryCalendarEvents on a background dispatcher limited to one thread.
 * That query uses the extract helpers and the companion regexes to pull numbers, meeting id,
 * passcode and link from the description text. selectedCall is mutable state for callers and is
 * reset by clear().
 */
package com.evrevia.olelo.scheduledcalls

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.evrevia.olelo.R
import kotlinx.coroutines.withContext
import common.Clearable
import o.DispatcherProvider
import app.core.Logger
import o.PhoneNumberFormatter
import o.ScheduledEvent
import androidx.core.content.ContextCompat as pa2
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Manager class used to load scheduled conference calls from calendar on device.
 */
@Singleton
class ScheduledCallManager @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val phoneNumberFormatter: PhoneNumberFormatter
) : Clearable {
    var selectedCall: ScheduledEvent? = null
    /**
     * limitedParallelism(1) lets only one calendar query run at a time, so overlapping
     * loadScheduledCalls calls wait their turn.
     */
    private val scope = DispatcherProvider.background().limitedParallelism(1)
    override fun clear() {
        selectedCall = null
    }

    /**
     * Converts stamp from the device's local timestamp to UTC timestamp.
     */
    fun localToUtc(localTimeStamp: Long): Long {
        val cal = Calendar.getInstance(TimeZone.getDefault())
        cal.timeInMillis = localTimeStamp
        val mSecFromGmt = cal[Calendar.ZONE_OFFSET]
        val mSecFromDayLightSavings = cal[Calendar.DST_OFFSET]

        // Both offsets are subtracted. For example, in a zone at UTC-5 with no DST, ZONE_OFFSET is
        // -18,000,000 ms, so a stamp of 0 becomes 18,000,000.
        return localTimeStamp - mSecFromDayLightSavings - mSecFromGmt
    }

    /**
     * Return true if description indicates that calendar event is zoom meeting.
     */
    fun isZoomMeeting(description: String): Boolean {
        // The test is a case-sensitive substring check. With any other capitalisation the meeting
        // id stays in the text that is searched for phone numbers.
        return "Join Zoom Meeting" in description
    }

    /**
     * Suspend function that reads calendar events on device and returns those from today on
     * that contain dialable phone numbers.
     */
    suspend fun loadScheduledCalls(): List<ScheduledEvent> {
        val calendarPermissionStatus = pa2.checkSelfPermission(
            appContext,
            android.Manifest.permission.READ_CALENDAR
        )

        // Any result other than PERMISSION_GRANTED returns an empty list without querying the
        // provider.
        if (calendarPermissionStatus != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission to read calendar. Returning an empty list.
            return emptyList()
        } else {
            // Read calls from calendar on a dispatcher limited to one thread
            return withContext(scope) { queryCalendarEvents(appContext) }
        }
    }


    /**
     * Extract meeting id from string using regexp.
     */
    internal fun extractMeetingId(description: String): String? {
        val meetingIdMatcher = MEETING_ID_PATTERN.matcher(description)
        return if (meetingIdMatcher.find()) {
            // Group 1 is the run of digits and spaces after the label and stops at a line break.
            // For example, "Meeting ID: 812 3456 7890\n" gives "812 3456 7890".
            meetingIdMatcher.group(1)
        } else {
            null
        }
    }

    /**
     * Extract Url from string using very naive regex that is probably good enough
     * for rough extraction of url like "https://example.com/foo-bar?baz=1&buz=2".
     */
    internal fun extractUrl(description: String): String? {
        val matcher = URL_PATTERN.matcher(description)
        return if (matcher.find()) {
            // The result starts at group 1, so the line start or the one non-word character
            // matched before the link is not included.
            description.substring(matcher.start(1), matcher.end())
        } else {
            null
        }
    }

    /**
     * Extract passcode from string using regexp. If passcode is not found the PIN sometimes
     * presented instead by Zoom is extracted instead.
     */
    internal fun extractPasscode(description: String): String? {
        val passcodeMatcher = PASSCODE_PATTERN.matcher(description)
        val alternativePinMatcher = PIN_PATTERN.matcher(description)

        // A passcode wins when both labels appear. PIN is used only without one, and its group can
        // also contain '#'.
        return if (passcodeMatcher.find()) {
            passcodeMatcher.group(1)
        } else if (alternativePinMatcher.find()) {
            alternativePinMatcher.group(1)
        } else {
            null
        }
    }

    /**
     * Extract US phone numbers dialable from the PSTN from the event description.
     * Each number is formatted as +<country code><national number>, without duplicates.
     */
    fun extractUsPhoneNumbers(description: String): List<String> {
        val phoneUtil = PhoneNumberUtil.getInstance()

        // US is the default region, so numbers written without a country code are read as NANP.
        val phoneNumbersDialableFromPstn = phoneUtil.findNumbers(description, "US")
            .filter { it.number().countryCode == 1 } // US, PR, and other NANP phone numbers
            .map {
                // Every match is rebuilt as "+1" plus its national number, so two spellings of the
                // same number become one string and distinct() keeps only one.
                val nationalNumber = it.number().nationalNumber
                val countryCode = it.number().countryCode
                "+${countryCode}$nationalNumber"
            }
            .distinct()

        return phoneNumbersDialableFromPstn
    }

    /**
     * Reads calendar events from calendar provider and returns a list of ScheduledEvent.
     */
    private fun queryCalendarEvents(context: Context): List<ScheduledEvent> {
        // Select events starting after the start of today, plus all day events.
        val contentResolver: ContentResolver = context.contentResolver
        // All-day events are stored at UTC midnight of their date, so they are bounded by UTC
        // midnight of today's local date.
        val selection: String? = "dtstart>${getTodayStartMillis()} OR " +
                "(allDay = 1 AND dtstart>=${getTodayStartUtcMillis()})"
        val selectionArgs = null
        return contentResolver.query(
            CalendarContract.Events.CONTENT_URI,
            arrayOf(
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.ALL_DAY,
            ),
            selection,
            selectionArgs,
            null
        ).use { cursor ->
            cursor!!.moveToFirst()
            // The loop runs cursor.count times and advances with moveToNext at its end. An empty
            // result gives zero iterations and an empty list.
            val calendars = arrayOfNulls<String>(cursor.count)

            val events = mutableListOf<ScheduledEvent>()

            for (i in calendars.indices) {
                val title = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE))
                    ?: "N/A"

                // A null description becomes empty, which yields no numbers and drops the event.
                val description = cursor.getString(
                    cursor.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION)
                ) ?: ""

                var startTime =
                    cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART))

                var endTime =
                    cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTEND))

                val allDay =
                    (cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Events.ALL_DAY)) == 1)

                // The description may hold meeting passcodes, so only its length is logged
                Logger.d("[scheduled] title=$title, description length=${description.length}")
                calendars[i] = cursor.getString(1)
                // Numbers are searched in the text with meeting ids removed, but the id, passcode
                // and link below are taken from the full description.
                val phoneNumbersDialableFromPstn = extractUsPhoneNumbers(description.withoutMeetingIds())

                // If we can find phone number that is dialable just show this event in scheduled call list
                if (phoneNumbersDialableFromPstn.isNotEmpty()) {
                    if (allDay) {
                        // Convert all day event times from local time to UTC.
                        startTime = localToUtc(startTime)
                        endTime = localToUtc(endTime)
                    }

                    val url =  extractUrl(description) ?: "N/A"
                    events.add(ScheduledEvent(
                        title,
                        url,
                        phoneNumbersDialableFromPstn.map {
                            // Events keep the formatter's output, not the "+1…" strings used for
                            // de-duplication.
                            phoneNumberFormatter.format(it)
                        },
                        extractMeetingId(description),
                        extractPasscode(description),
                        Date(startTime),
                        Date(endTime),
                        allDay,
                        context.getString(R.string.scheduled_calls_all_day_event)
                    ))
                }

                cursor.moveToNext()
            }

            // The list is sorted ascending by start time after filtering, and use closes the
            // cursor once this value is produced.
            events.sortedWith(StartTimeComparator())
        }
    }

    // Remove meeting ids from description to avoid accidentally matching phone numbers that are
    // part of the meeting id. The meeting id is also removed in its form without spaces.
    private fun String.withoutMeetingIds(): String {
        if (isZoomMeeting(this)) {
            val meetingId = extractMeetingId(this)

            meetingId?.let {
                // Both the spaced id and its digits-only form are removed, for example "812 3456
                // 7890" and "81234567890", because findNumbers could read either one as a phone
                // number.
                return this.replace(it, "")
                    .replace(
                        meetingId.filterNot { char -> char.isWhitespace() },
                        ""
                    )
            } ?: return this
        } else {
            return this
        }
    }

    private fun getTodayStartMillis(): Long {
        // This uses the device's default time zone, so the lower bound is local midnight.
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time.time
    }

    private fun getTodayStartUtcMillis(): Long {
        // UTC midnight of the device's local date, matching how all-day events are stored.
        val local = Calendar.getInstance()
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utc.clear()
        utc.set(local[Calendar.YEAR], local[Calendar.MONTH], local[Calendar.DAY_OF_MONTH])
        return utc.timeInMillis
    }

    companion object {
        private val URL_PATTERN = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)" +
                "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*" +
                "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
                Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL)

        /**
         * Labels must match exactly, including case.
         */
        private val MEETING_ID_PATTERN = Pattern.compile("Meeting ID: ([0-9 ]+)")
        private val PASSCODE_PATTERN = Pattern.compile("Passcode: ([0-9 ]+)")
        private val PIN_PATTERN = Pattern.compile("PIN: ([0-9 #]+)")
    }

    private class StartTimeComparator : Comparator<ScheduledEvent> {
        override fun compare(p0: ScheduledEvent, p1: ScheduledEvent): Int {
            // Events with equal start times keep their query order, because sortedWith is stable.
            return compareValues(p0.startTime, p1.startTime)
        }
    }
}
