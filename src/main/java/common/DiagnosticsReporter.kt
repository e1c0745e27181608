package common

import app.core.Logger
import app.core.UserPropertyLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Diagnostic values of this process (memory, standby bucket...), kept with their latest value and
 * written to the log; a property is also set as an analytics user property.
 */
object DiagnosticsReporter {
    private val values = ConcurrentHashMap<String, String>()

    fun recordValue(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
        Logger.i("[diagnostics] $key=$value")
    }

    fun recordProperty(key: String, value: String?) = UserPropertyLogger.setProperty(key, value)

    fun values(): Map<String, String> = HashMap(values)
}
