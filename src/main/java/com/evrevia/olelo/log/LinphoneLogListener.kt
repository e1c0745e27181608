/*
 * Receives Linphone core log callbacks, drops known high-volume messages, renames the belle-sip
 * domain to SIP, and forwards each line to Logger with an "[lp/tag]" prefix at a matching
 * severity. Forwarding runs on a coroutine scope limited to one worker, so the callback returns as
 * soon as the line is queued.
 */
package com.evrevia.olelo.log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import o.DispatcherProvider
import app.core.Logger
import org.linphone.core.LogLevel
import org.linphone.core.LoggingService
import org.linphone.core.LoggingServiceListener

object LinphoneLogListener : LoggingServiceListener {
    // Parallelism of one keeps log lines from running concurrently
    private val scope = CoroutineScope(DispatcherProvider.dispatcher().limitedParallelism(1))

    /**
     * Only the belle-sip domain is renamed; every other tag, including null, passes through
     * unchanged.
     */
    private fun normalizeTag(tag: String?): String? = when (tag) {
        "belle-sip" -> "SIP"
        else -> tag
    }

    /**
     * Matches substrings anywhere in the message; a single hit drops the line before any coroutine
     * is launched.
     */
    private fun isNoisyMessage(message: String): Boolean =
        message.contains("bellesip_wake_lock_acquire") ||
        message.contains("bellesip_wake_lock_release") ||
        message.contains("starting recv background task with id") ||
        message.contains("ending recv background task with id") ||
        message.contains("keep alive sent to") ||
        message.contains("Signal Strength Monitor")

    override fun onLogMessageWritten(logService: LoggingService, domain: String, level: LogLevel?, message: String) {
        if (isNoisyMessage(message)) return
        scope.launch {
            val t = normalizeTag(domain)
            // A null level or any level not listed here falls to the else branch and is logged at
            // wtf severity.
            when (level) {
                LogLevel.Debug, LogLevel.Trace -> Logger.d("[lp/$t] $message")
                LogLevel.Message -> Logger.i("[lp/$t] $message")
                LogLevel.Warning -> Logger.w("[lp/$t] $message")
                LogLevel.Error -> Logger.e("[lp/$t] $message")
                LogLevel.Fatal -> Logger.wtf("[lp/$t] $message")
                else -> Logger.wtf("[lp/$t] $message")
            }
        }
    }
}
