package common

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core.Logger

/**
 * The process's uncaught-exception handler: the crash is logged and recorded in Crashlytics, then
 * handed to the handler that was in place before (which ends the process).
 */
class CrashReportingHandler(
    private val context: Context,
    private val standardHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Logger.e(throwable, "[crash] uncaught exception in ${thread.name} (${context.packageName})")
        FirebaseCrashlytics.getInstance().recordException(throwable)
        standardHandler?.uncaughtException(thread, throwable)
    }
}
