package com.quasavo.ucm.logger

import android.util.Log
import app.core.Logger

/**
 * The consent SDK's log: every entry goes to the app's log with the SDK's tag; with logcat enabled
 * (the SDK's debug mode) it is also written to logcat directly.
 */
object SDKLogger {
    @Volatile
    private var logcat = false

    fun setEnableLogcat(enabled: Boolean) {
        logcat = enabled
    }

    fun d(tag: String, message: String) {
        Logger.d("[$tag] $message")
        if (logcat) Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Logger.i("[$tag] $message")
        if (logcat) Log.i(tag, message)
    }

    fun w(tag: String, message: String) {
        Logger.w("[$tag] $message")
        if (logcat) Log.w(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Logger.e(throwable, "[$tag] $message")
        if (logcat) Log.e(tag, message, throwable)
    }
}
