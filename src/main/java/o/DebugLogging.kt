package o

import android.content.Context
import common.DebugLogTree
import java.io.File
import timber.log.Timber

/**
 * Debug logging turned on and off remotely: while on, a logcat tree that takes every priority is
 * planted. emptyLogs deletes the log files.
 */
object DebugLogging {
    private var tree: DebugLogTree? = null

    @Synchronized
    fun setEnabled(enabled: Boolean) {
        val planted = tree
        if (enabled && planted == null) {
            tree = DebugLogTree().also { Timber.plant(it) }
        } else if (!enabled && planted != null) {
            Timber.uproot(planted)
            tree = null
        }
    }

    fun isEnabled(): Boolean = tree != null

    fun emptyLogs(context: Context) {
        File(LogStorage.getLogDirPath(context)).listFiles()?.forEach { it.delete() }
    }
}
