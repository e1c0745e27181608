package o

import android.content.Context
import java.io.File

/**
 * Where the app's log files are kept: the "logs" folder of its files directory.
 */
object LogStorage {
    fun getLogDirPath(context: Context): String = File(context.filesDir, "logs").absolutePath
}
