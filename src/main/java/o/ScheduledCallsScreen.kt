/*
 * The scheduled-calls list: each calendar event with its title, time, meeting id and passcode, and
 * its numbers, a tap on which dials it through onQueryChanged. Without the calendar permission the
 * screen says that it needs it.
 */
package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import common.AppText
import common.ThemeAccess
import common.metaSemantics
import java.text.DateFormat

/**
 * Stateless: the events and the permission come from the caller. The only thing reported back is a
 * tapped number, through onQueryChanged.
 */
@Composable
fun ScheduledCallsScreen(
    modifier: Modifier = Modifier,
    events: List<ScheduledEvent>,
    permissionsGranted: Boolean,
    onQueryChanged: (String) -> Unit,
) {
    // The permission check comes first, so without the permission the empty-list text never shows,
    // even when events is empty.
    when {
        !permissionsGranted -> AppText(stringResource(R.string.scheduled_calls_no_permission), modifier.padding(vertical = 20.dp))
        events.isEmpty() -> AppText(stringResource(R.string.scheduled_calls_empty), modifier.padding(vertical = 20.dp))
        else -> LazyColumn(modifier = modifier.fillMaxSize()) {
            // No key is given, so list items are tracked by their position.
            items(events) { event ->
                Column(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    AppText(event.title, style = ThemeAccess.typography.header)
                    // All-day events show their label instead of a time. Other events show the
                    // start time as a medium date and a short time, in the device's locale. The
                    // end time is not shown.
                    AppText(
                        if (event.allDay) event.allDayLabel
                        else DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(event.startTime),
                        style = ThemeAccess.typography.label,
                    )
                    // The meeting id and passcode lines only appear when they were found.
                    event.meetingId?.let { AppText("${stringResource(R.string.scheduled_calls_meeting_id)} $it") }
                    event.passcode?.let { AppText("${stringResource(R.string.scheduled_calls_passcode)} $it") }
                    // Each number is its own tap target. Screen readers announce "dial" followed
                    // by the number.
                    event.phoneNumbers.forEach { number ->
                        AppText(
                            number,
                            Modifier.clickable { onQueryChanged(number) }.metaSemantics { contentDescription = "dial $number" },
                            color = ThemeAccess.colors.accent,
                        )
                    }
                }
                // A divider follows every event, including the last one.
                HorizontalDivider()
            }
        }
    }
}
