package common

import android.content.Context
import java.io.File
import java.util.zip.GZIPOutputStream
import o.LogStorage

/**
 * Packs the log files, oldest first, into one gzip archive in the cache directory, replacing the
 * previous archive. Null when there is no log file.
 */
object LogFiles {
    fun latestArchive(context: Context): File? {
        val logs = File(LogStorage.getLogDirPath(context)).listFiles()
            ?.filter { it.isFile }
            ?.sortedBy { it.lastModified() }
            .orEmpty()
        if (logs.isEmpty()) return null
        val archive = File(context.cacheDir, "logs.gz")
        GZIPOutputStream(archive.outputStream()).use { out ->
            logs.forEach { log -> log.inputStream().use { it.copyTo(out) } }
        }
        return archive
    }
}
