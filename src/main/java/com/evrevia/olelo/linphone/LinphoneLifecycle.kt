/*
 * Starts the linphone context and stops it after a short delay, using coroutines on the main
 * thread, and refreshes the caller ID when the core is started. start() cancels any pending stop
 * and starts the core only if it is not connected. It then registers the analytics, captions and
 * audio-route listeners and refreshes registration when needed. Failures in either path go to a
 * shared handler that reports and logs them.
 */
package com.evrevia.olelo.linphone

import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.captions.domain.CallCaptionsLifecycle
import com.evrevia.olelo.telecom.CallAnalyticsTracker
import com.evrevia.olelo.utils.AudioRouteUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import o.CallerIdPrefs
import common.Clearable
import o.LinphoneContext
import common.LinphonePreferences
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LinphoneLifecycle @Inject constructor(
    private val linphoneContext: LinphoneContext,
    private val callAnalyticsTracker: CallAnalyticsTracker,
    private val callCaptionsLifecycle: CallCaptionsLifecycle,
    private val audioRouteUtils: AudioRouteUtils,
    private val linphonePreferences: LinphonePreferences,
    private val callerIdPrefs: CallerIdPrefs,
) : Clearable {

    /**
     * The SupervisorJob keeps one failed start or stop from cancelling the scope, so later calls
     * can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var stopJob: Job? = null

    @Suppress("SameParameterValue")
    private val exceptionHandler = LinphoneLifecycleExceptionHandler(CoroutineExceptionHandler)

    fun refreshCallerIdIfNeeded() {
        if (linphonePreferences.isCallerIdEnabled() && !callerIdPrefs.isRefreshed()) {
            callerIdPrefs.refresh()
        }
    }

    fun start(registrationKey: String? = null) {
        // A pending delayed stop is cancelled first, so a quick stop followed by start leaves the
        // core running.
        stopJob?.cancel()
        scope.launch(exceptionHandler) {

            val linphoneContext = linphoneContext
            // Both flags are read before any start, so they describe the state on entry.
            val linphoneIsConnected = linphoneContext.isConnected()
            val linphoneIsRegistered = linphoneContext.isRegistered()

            // Core was stopped or not yet started
            if (!linphoneIsConnected) {
                Timber.i("[linphoneLifecycle] starting linphone-context")

                linphoneContext.start(false)
                // Startup linphone

                audioRouteUtils.setDefaultPlaybackOutputDevice()
                audioRouteUtils.setDefaultCaptureInputDevice()

                // Register listeners
                LinphoneApi.registerCoreListener("call-analytics-tracker", callAnalyticsTracker)
                LinphoneApi.registerCoreListener("[captions-lifecycle]", callCaptionsLifecycle)
                LinphoneApi.registerCoreListener("AudioRouteUtils", audioRouteUtils)

                refreshCallerIdIfNeeded()
            }

            // Registration is refreshed when the core was already up but unregistered, or when a
            // non-empty key is given. TextUtils.isEmpty treats null as empty. For a core started
            // just now, linphoneIsConnected is false, so only a non-empty key leads to a refresh.
            if ((linphoneIsConnected && !linphoneIsRegistered) || !TextUtils.isEmpty(
                    registrationKey
                )
            ) {
                Timber.i("[linphoneLifecycle] linphone registration needs refreshing")
                linphoneContext.refreshRegistration(registrationKey)
            }
        }
    }

    fun stop() {
        // stopJob holds the latest stop so that start() can cancel it while it is still waiting.
        stopJob?.cancel()
        stopJob = scope.launch(exceptionHandler) {
            // Delayed so that a start() in the meantime can cancel the stop
            delay(2.seconds)
            Timber.i("[linphoneLifecycle] stopping linphone-context")
            linphoneContext.stop()
        }
    }

    companion object


    private class LinphoneLifecycleExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Timber.e(exception, "Something went wrong while handling linphone-context")
        }
    }
}
