/*
 * Writes Timber log lines to a file without blocking the caller. log() formats each entry and
 * sends it to an unbounded channel. A single coroutine started in init drains that channel and
 * appends entries one at a time, so only that coroutine touches the file. Before each append, the
 * file is created if it is absent. Once it reaches 2 MB, it is renamed with a timestamp and only
 * the five newest files in the directory are kept.
 */
package com.evrevia.olelo.log

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.appconfig.AppConfig
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.io.path.extension
import kotlin.io.path.nameWithoutExtension
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.LogFormatter
import o.LogStorage
import timber.log.Timber
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Comparator
import java.util.stream.Collectors

/**
 * A custom logging tree that writes logs to a file.
 *
 * This class extends [Timber.Tree] and writes logs to a specified log directory.
 * It supports log rotation, where logs are rotated when the file size exceeds a certain limit.
 * Rotated log files are named in the format "name_timestamp.extension" and are stored in the log directory.
 */
class FileLogTree(private val dirPath: Path) : Timber.Tree() {
    /**
     * writeToFile sets this lazily to the fixed olelo.log path inside dirPath, and rotation sets
     * it to the same path again.
     */
    private var logFile: Path? = null

    /**
     * A [CoroutineScope] with [Dispatchers.IO] and a [SupervisorJob] for managing coroutines.
     *
     * This scope is used to launch coroutines for writing log messages to the file.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * A [Channel] for buffering log messages.
     *
     * This channel is used to store log messages until they are written to the file.
     */
    private val logQueue = Channel<String>(Channel.UNLIMITED)

    /**
     * A [CoroutineExceptionHandler] for handling exceptions.
     *
     * This handler is used to catch and handle exceptions that occur within the [scope].
     */
    @SuppressLint("LogNotTimber")
    @Suppress("SameParameterValue")
    private val exceptionHandler = FileLogTreeExceptionHandler(CoroutineExceptionHandler)

    init {
        scope.launch(exceptionHandler) {
            processLogQueue()
        }
    }

    /**
     * Determines if a log at the specified [priority] and [tag] is loggable.
     *
     * @param tag The tag associated with the log message.
     * @param priority The priority of the log message.
     * @return `true` if the log is loggable, `false` otherwise.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean {
        // Debug builds keep every priority. Other builds keep INFO and above, so VERBOSE and DEBUG
        // calls are dropped.
        return AppConfig.isDebugBuild() || priority >= Log.INFO
    }

    /**
     * Queues a log message for writing to the file.
     *
     * @param priority The priority of the log message.
     * @param tag The tag associated with the log message.
     * @param message The log message.
     * @param t The throwable associated with the log message.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Formatting and the channel send both run on the caller's thread, so entries keep their
        // order.
        val entry = LogFormatter.format(priority, tag, message, t)
        logQueue.trySend(entry)
    }

    /**
     * Processes the log queue and writes log messages to the file.
     */
    private suspend fun processLogQueue() {
        // The loop runs until the channel is closed and handles one entry at a time, so writes and
        // rotation never overlap.
        for (entry in logQueue) {
            try {
                writeToFile(entry)
            } catch (e: IOException) {
                exceptionHandler.handleException(exceptionHandler, e)
            }
        }
    }

    /**
     * Rotates the log file by renaming it with a timestamp and deleting all but the five newest files
     * in the log directory.
     *
     * @param file The current log file.
     */
    private fun rotateLogFile(file: Path) {
        // The rotated name is the base name plus a yyyyMMdd_HHmmss timestamp and the same
        // extension, so olelo.log becomes olelo_<timestamp>.log.
        val newFileName = "${file.nameWithoutExtension}_${
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))
        }.${file.extension}"
        Files.move(file, file.resolveSibling(newFileName))
        logFile = dirPath.resolve("olelo.log")

        Files.list(dirPath).use { stream ->
            val logFiles = stream.sorted(Comparator.comparingLong(::getLastModifiedMillis)).collect(Collectors.toList())
            // All but the newest five are deleted. With 7 files the two oldest go, and with 3
            // files the count is coerced from -2 to 0, so none go. olelo.log was just moved away,
            // so it is never among them.
            logFiles.take((logFiles.size - 5).coerceAtLeast(0)).forEach(Files::delete)
        }
    }

    /**
     * Retrieves the last modified time of a file in milliseconds.
     *
     * @param path The path of the file.
     * @return The last modified time of the file in milliseconds.
     */
    private fun getLastModifiedMillis(path: Path): Long {
        return Files.getLastModifiedTime(path).toMillis()
    }

    /**
     * Writes a log message to the file.
     *
     * @param message The log message to write.
     * @return The path of the log file.
     */
    private suspend fun writeToFile(message: String): Path = withContext(Dispatchers.IO) {
        // Resolve the log file on first use
        val file = logFile ?: dirPath.resolve("olelo.log").also { logFile = it }

        // Ensure file exists before size check
        if (!Files.exists(file)) {
            // The file is created first because Files.size on a missing file throws.
            Files.createFile(file)
        }

        // Rotate log file once it reaches 2 MB
        if (Files.size(file) >= 2097152L) {
            rotateLogFile(file)
        }

        // Write the message directly to the log file
        Files.write(file, message.plus("\n").toByteArray(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
    }

    private class FileLogTreeExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            // This logs through android.util.Log rather than Timber, so the failure report does
            // not pass through any Timber tree.
            Log.e("RelayLogs", "Something went wrong while handling logs", exception)
        }
    }

    companion object {
        /**
         * Creates a new instance of the logging tree.
         *
         * @param context The application context.
         * @return The logging tree.
         */
        fun create(context: Context): Timber.Tree {
            // createDirectories succeeds when the directory already exists, so create can be
            // called repeatedly.
            val dir = Paths.get(LogStorage.getLogDirPath(context)).also { Files.createDirectories(it) }
            return FileLogTree(dir)
        }
    }
}
