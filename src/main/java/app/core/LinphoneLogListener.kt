/*
 * Forwards linphone's log messages to the app's Logger at a matching level. Each message is
 * handled in a coroutine on one dedicated thread, so output keeps arrival order and the caller is
 * not blocked. Error-level messages are also checked for an audio disconnection to report to
 * analytics.
 */
package app.core

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.linphone.core.LogLevel
import org.linphone.core.LoggingService
import org.linphone.core.LoggingServiceListener

object LinphoneLogListener : LoggingServiceListener {
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    override fun onLogMessageWritten(logService: LoggingService, domain: String, level: LogLevel?, message: String) {
        scope.launch {
            val normalizeDomain = normalizeDomain(domain)
            // A null level or any level not listed falls through to wtf.
            when (level) {
                LogLevel.Message -> Logger.i("[$normalizeDomain] $message")
                LogLevel.Warning -> Logger.w("[$normalizeDomain] $message")
                LogLevel.Error -> {
                    Logger.e("[$normalizeDomain] $message")
                    reportAaudioError(message)
                }
                LogLevel.Fatal -> Logger.wtf("[$normalizeDomain] $message")
                LogLevel.Debug, LogLevel.Trace-> Logger.d("[$normalizeDomain] $message")
                else -> Logger.wtf("[$normalizeDomain] $message")
            }
        }
    }

    /**
     * Renames the belle-sip domain to SIP; any other value, including null, is returned unchanged.
     */
    private fun normalizeDomain(domain : String?): String? {
        var domain1 = domain
        if (domain != null) {
            if (domain == "belle-sip") domain1 = "SIP"
        }
        return domain1
    }

    private fun reportAaudioError(message: String) {
        // Reports AAudio disconnection errors found in the log to analytics
        if (message.contains("aaudio_player_callback_error has result: -899 / AAUDIO_ERROR_DISCONNECTED")) {
            AnalyticsTracker.logErrorEvent("error_aaudio_889")
        }
    }
}
