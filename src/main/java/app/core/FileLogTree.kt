/*
 * A Timber tree that appends formatted log lines to a file in a given directory. Each entry is
 * formatted on the caller's thread, then written on one single-thread executor, so writes happen
 * in call order without overlapping. Before every write the file is checked for size. At 2 MB it
 * is archived under a timestamped name and the directory is pruned to its newest entries.
 */
package app.core

import android.content.Context
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.nio.file.attribute.BasicFileAttributes
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import timber.log.Timber

class FileLogTree(private val dirPath : String) : Timber.Tree() {

    var logFile: File? = null

    val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    /**
     * Debug builds log every priority; other builds keep INFO and above.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean
        = AppAnalytics.isDebugBuild() || priority >= android.util.Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val logEntry = LogFormatter.format(priority, tag, message, t)
        scope.launch {
            writeLog(logEntry, dirPath)
        }
    }

    fun rotateIfNeeded(file: File) {
        val maxSize = 2 * 1024 * 1024 // 2 MB

        if (file.length() >= maxSize) {
            archiveFile(file)
            pruneOldLogs()
        }
    }

    /**
     * Orders files oldest modification time first, so the head of a sorted list holds the files to
     * delete.
     */
    private class LastModifiedComparator : Comparator<File> {
        override fun compare(o1: File?, o2: File?): Int {
            return compareValues(
                Files.readAttributes(o1!!.toPath(), BasicFileAttributes::class.java).lastModifiedTime(),
                Files.readAttributes(o2!!.toPath(), BasicFileAttributes::class.java).lastModifiedTime()
            )
        }
    }


    /**
     * Counts every entry in the directory against the limit of 5, then deletes the oldest plain
     * files. With 8 entries, the 3 oldest are removed.
     */
    fun pruneOldLogs(){
        val parentDir = File(dirPath)

        if (parentDir.exists() && parentDir.isDirectory){
            val entries = parentDir.listFiles()?.toList() ?: emptyList()

            val fileCount = entries.size
            if (fileCount > 5){
                // Delete the oldest files
                entries
                    .filter { it.isFile }
                    .sortedWith(LastModifiedComparator())
                    .subList(0, fileCount-5)
                    .forEach { file ->
                        file.delete()
                    }
            }
        }
    }

    companion object {
        fun create(context: Context): Timber.Tree {
            val dirPath = LogDirectory.getPath(context)
            // mkdir creates only the last directory level, and its failure is ignored.
            File(dirPath).mkdir()
            return FileLogTree(File(dirPath).absolutePath)
        }
    }

    /**
     * Caches the file on first use, so dirPath only matters on that first call.
     */
    fun getLogFile(dirPath: String): File {
        if (logFile == null)
            logFile = File("$dirPath/olelo.log")
        return logFile!!
    }

    fun archiveFile(file: File){
        val inputFormat = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
        val timestamp = LocalDateTime.now().format(inputFormat)
        // Keeps the extension, so olelo.log becomes olelo_ plus a yyyyMMdd_HHmmss stamp plus .log.
        // Two rotations in the same second overwrite each other because of REPLACE_EXISTING.
        val archiveFilename = file.parent + "/" + file.nameWithoutExtension + "_" + timestamp + "." + file.extension
        // Any failure is swallowed. If the copy fails, the file is not deleted and is tried again
        // on the next write.
        runCatching {
            Files.copy(
                file.toPath(),
                Paths.get(archiveFilename),
                StandardCopyOption.REPLACE_EXISTING
            )
            file.delete()
            logFile = File(file.absolutePath) // Reset to fresh file
        }
    }

    private fun writeLog(logEntry: String, dirPath: String) {
        // Failed writes are dropped silently. Logging from here would re-enter this tree.
        runCatching {
            val logFile = getLogFile(dirPath)
            rotateIfNeeded(logFile)
            Files.write(logFile.toPath(),
                "$logEntry\n".toByteArray(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)
        }
    }

}
