package common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The date as the log writes it, in local time: 2024-05-01 12:30:00.250.
 */
fun Date.toLogString(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(this)
