package o

import timber.log.Timber

/** Named measurements of the app's state, written to the log as name=value. */
object Metrics {
    fun record(name: String, value: String) {
        Timber.tag("metrics").i("%s=%s", name, value)
    }
}
