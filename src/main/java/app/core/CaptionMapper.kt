package app.core

import java.text.DateFormat
import java.util.Date

/** Turns captions into the rows of a transcript: each caption's start time, then its text. */
object CaptionMapper {
    fun toItems(captions: List<Caption>): List<EntryAdapter.Item> {
        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        return captions.flatMap {
            listOf(EntryAdapter.Item.Timestamp(timeFormat.format(Date(it.startTime))), EntryAdapter.Item.Caption(it.text))
        }
    }
}
