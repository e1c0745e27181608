/*
 * A calendar event that holds phone numbers one can dial from the PSTN: its title, link, the
 * numbers (formatted), the meeting id and passcode found in its description, and when it runs.
 * allDayLabel is the text shown instead of the times of an all-day event.
 */
package o

import java.util.Date

data class ScheduledEvent(
    val title: String,
    val url: String,
    val phoneNumbers: List<String>,
    val meetingId: String?,
    val passcode: String?,
    val startTime: Date,
    val endTime: Date,
    val allDay: Boolean,
    val allDayLabel: String,
)

/** The scheduled-calls screen's state: the events found in the calendar. */
data class ScheduledUiState(val calls: List<ScheduledEvent> = emptyList()) {
    fun withCalls(calls: List<ScheduledEvent>) = copy(calls = calls)
}
