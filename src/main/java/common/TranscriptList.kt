package common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R

/** A caption of a transcript with an id that sorts in the transcript's order. */
data class TimelineEntry(val id: String, val caption: Caption)

/**
 * Splits a transcript into speaker runs: the ids of the entries that start a new run (they carry
 * the speaker's label), and each entry's speaker.
 */
fun List<TimelineEntry>.toGroupAndRunningState(): Pair<Set<String>, Map<String, Caption.Author>> {
    val firstOfRun = mutableSetOf<String>()
    var previous: Caption.Author? = null
    forEach { entry ->
        if (entry.caption.author != previous) firstOfRun.add(entry.id)
        previous = entry.caption.author
    }
    return firstOfRun to associate { it.id to it.caption.author }
}

/** The transcript of a call below a header: each speaker's lines, the user's to the right. */
@Composable
fun TranscriptList(
    modifier: Modifier,
    fontSize: TextUnit,
    captions: List<Caption>,
    header: @Composable () -> Unit,
) {
    val entries = captions.mapIndexed { i, caption -> TimelineEntry("%06d".format(i), caption) }
    val (lineState, itemsState) = entries.toGroupAndRunningState()
    LazyColumn(modifier) {
        item { header() }
        items(entries, key = { it.id }) { entry ->
            TimelineItem(
                detailsState = entry,
                userNumberState = itemsState,
                fontSize = fontSize,
                lineState = lineState,
            )
        }
    }
}

/** One caption line as a bubble; the first line of a speaker's run is labelled with the speaker. */
@Composable
fun TimelineItem(
    modifier: Modifier = Modifier,
    detailsState: TimelineEntry,
    userNumberState: Map<String, Caption.Author>,
    fontSize: TextUnit,
    lineState: Set<String>,
) {
    val author = userNumberState[detailsState.id] ?: detailsState.caption.author
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalAlignment = if (author.isUser) Alignment.End else Alignment.Start,
    ) {
        if (detailsState.id in lineState) {
            Text(
                stringResource(
                    when {
                        author.isUser -> R.string.transcript_author_you
                        author.isRemote -> R.string.transcript_author_them
                        else -> R.string.transcript_author_captioncall
                    },
                ),
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Text(
            detailsState.caption.text,
            fontSize = fontSize,
            modifier = Modifier
                .background(
                    if (author.isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(12.dp),
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
        )
    }
}
