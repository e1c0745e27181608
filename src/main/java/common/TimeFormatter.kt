package common

import android.content.Context
import android.text.format.DateFormat
import java.util.Date
import java.util.Locale

/** Dates and durations of calls as the screens and shared transcripts write them. */
object TimeFormatter {
    /** For example 75 seconds gives "1:15" and 3725 gives "1:02:05"; 0 gives "". */
    fun formatDuration(seconds: Long): String {
        if (seconds <= 0) return ""
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }

    /** The date and time of an epoch-millis timestamp in the device's locale. */
    fun formatDate(millis: Long): String =
        DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMdyyyyjmm"), Date(millis)).toString()

    fun formatDate(context: Context, millis: Long): String =
        DateFormat.getMediumDateFormat(context).format(Date(millis)) + " " + DateFormat.getTimeFormat(context).format(Date(millis))
}
