package app.core

import timber.log.Timber

/**
 * The app's logger. Every entry goes through Timber, so each planted tree (logcat, the file log
 * tree) receives it. Kotlin callers call the members directly; Java callers reach the same object
 * through the static members or through INSTANCE, log, tree, instance or Companion.
 *
 * logException only logs: callers that report to Crashlytics do so themselves.
 */
object Logger {
    @JvmField val log: Logger = this
    @JvmField val tree: Logger = this
    @JvmField val instance: Logger = this
    @JvmField val Companion: Logger = this

    /** Plants the given trees, each of which then receives every entry. */
    @JvmStatic fun plant(vararg trees: Timber.Tree) = Timber.plant(*trees)

    @JvmStatic fun v(message: String?, vararg args: Any?) = Timber.v(message, *args)
    @JvmStatic fun v(t: Throwable?, message: String?, vararg args: Any?) = Timber.v(t, message, *args)
    @JvmStatic fun v(t: Throwable?) = Timber.v(t)

    @JvmStatic fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun d(t: Throwable?, message: String?, vararg args: Any?) = Timber.d(t, message, *args)
    @JvmStatic fun d(t: Throwable?) = Timber.d(t)

    @JvmStatic fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun i(t: Throwable?, message: String?, vararg args: Any?) = Timber.i(t, message, *args)
    @JvmStatic fun i(t: Throwable?) = Timber.i(t)

    @JvmStatic fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)
    @JvmStatic fun w(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)
    @JvmStatic fun w(t: Throwable?) = Timber.w(t)

    @JvmStatic fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun e(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    @JvmStatic fun e(t: Throwable?) = Timber.e(t)

    @JvmStatic fun wtf(message: String?, vararg args: Any?) = Timber.wtf(message, *args)
    @JvmStatic fun wtf(t: Throwable?, message: String?, vararg args: Any?) = Timber.wtf(t, message, *args)
    @JvmStatic fun wtf(t: Throwable?) = Timber.wtf(t)

    @JvmStatic fun debug(message: String?, vararg args: Any?) = d(message, *args)
    @JvmStatic fun debug(t: Throwable?, message: String?, vararg args: Any?) = d(t, message, *args)
    @JvmStatic fun debug(t: Throwable?) = d(t)

    @JvmStatic fun info(message: String?, vararg args: Any?) = i(message, *args)
    @JvmStatic fun info(t: Throwable?, message: String?, vararg args: Any?) = i(t, message, *args)
    @JvmStatic fun info(t: Throwable?) = i(t)

    @JvmStatic fun logInfo(message: String?, vararg args: Any?) = i(message, *args)

    /** Plain log lines are informational; a throwable alone is logged as an error. */
    @JvmStatic fun log(message: String?, vararg args: Any?) = i(message, *args)
    @JvmStatic fun log(t: Throwable?) = e(t)

    @JvmStatic fun warn(message: String?, vararg args: Any?) = w(message, *args)
    @JvmStatic fun warn(t: Throwable?, message: String?, vararg args: Any?) = w(t, message, *args)
    @JvmStatic fun warn(t: Throwable?) = w(t)

    @JvmStatic fun warning(message: String?, vararg args: Any?) = w(message, *args)
    @JvmStatic fun logWarning(message: String?, vararg args: Any?) = w(message, *args)

    @JvmStatic fun error(message: String?, vararg args: Any?) = e(message, *args)
    @JvmStatic fun error(t: Throwable?, message: String?, vararg args: Any?) = e(t, message, *args)
    @JvmStatic fun error(t: Throwable?) = e(t)

    @JvmStatic fun logError(t: Throwable?, message: String?, vararg args: Any?) = e(t, message, *args)
    @JvmStatic fun logException(t: Throwable?) = e(t)
}
