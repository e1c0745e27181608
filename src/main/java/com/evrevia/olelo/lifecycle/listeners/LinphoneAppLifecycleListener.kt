/*
 * Keeps the linphone stack and the keep-alive foreground service in step with app lifecycle events
 * and experiment flags. Login and foreground go through updateServiceState, which starts linphone
 * and, in keep-alive mode, the keep-alive service. Backgrounding with keep-alive off goes through
 * stopLinphoneIfIdle, which stops linphone at once when no call is active and otherwise retries
 * through onBackground every five seconds. The pending retry is held in stopJob, and
 * updateServiceState cancels it before doing anything else.
 */
package com.evrevia.olelo.lifecycle.listeners

import android.content.Context
import android.net.ConnectivityManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.lifecycle.service.AppServiceType
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.linphone.LinphoneLifecycle
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import common.AppLifecycleListener
import common.Clearable
import o.DispatcherProvider
import common.ExperimentFlags
import common.ExperimentRegistry
import app.core.Logger
import common.ServiceRegistry
import common.SupervisorJobs

class LinphoneAppLifecycleListener
@Inject
constructor(
    @ApplicationContext val context: Context,
    val linphoneLifecycle: LinphoneLifecycle,
    val linphoneApi: LinphoneApi,
    val activeExperimentRegistry: ExperimentRegistry,
    val connectivityManager: ConnectivityManager,
) : AppLifecycleListener, Clearable {
    // Runs only the delayed-stop retry launched in stopLinphoneIfIdle.
    val scope = CoroutineScope(DispatcherProvider.dispatcher() + SupervisorJobs.create())
    val exceptionHandler = LifecycleExceptionHandler()
    // The pending delayed stop: replaced by each new retry and cancelled by updateServiceState.
    var stopJob: Job? = null

    // Passed to the retry's launch, so an exception thrown there is sent to Crashlytics and logged
    // here rather than going to the default handler.
    class LifecycleExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(exception, "[linphone-app] Something went wrong while handling linphone lifecycle")
        }
    }

    // Keep-alive mode is on unless the stop-in-background experiment is active without the keep-alive one
    private fun isBackgroundAllowed(): Boolean {
        // Worked cases: StopInBackground off gives true; StopInBackground on with KeepAlive off
        // gives false; both on gives true.
        return !activeExperimentRegistry.isEnabled(ExperimentFlags.Background.StopInBackground) ||
                activeExperimentRegistry.isEnabled(ExperimentFlags.Background.KeepAlive)
    }

    // The account id is unused, and setting an account counts as a login.
    override fun onAccountSet(accountId: String) {
        updateServiceState(userLoggedIn = true)
    }

    override fun onForeground(userLoggedIn: Boolean) {
        updateServiceState(userLoggedIn)
    }

    override fun onBackground(userLoggedIn: Boolean) {
        // In keep-alive mode nothing happens here, so linphone keeps running in the background.
        if (!isBackgroundAllowed()) {
            stopLinphoneIfIdle(userLoggedIn)
        }
    }

    fun updateServiceState(userLoggedIn: Boolean) {
        // Cancelled first so that a retry queued by an earlier background cannot stop linphone
        // after it is started here; a logged-out user gets only this cancel.
        stopJob?.cancel()
        if (userLoggedIn) {
            // start keep alive service unless the background experiment turns it off
            val isBackgroundAllowed = isBackgroundAllowed()
            if (isBackgroundAllowed) {
                ServiceRegistry.start(context, AppServiceType.KEEP_ALIVE)
            }
            linphoneLifecycle.start()
        }
    }

    fun stopLinphoneIfIdle(userLoggedIn: Boolean) {
        // False only when Data Saver restricts this app's background data.
        var allowed = connectivityManager.restrictBackgroundStatus != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED

        // For example, a logged-in user with keep-alive off proceeds whatever the Data Saver
        // state, because the first clause is already true.
        if (userLoggedIn && (!isBackgroundAllowed() || allowed)) {
            val count = linphoneApi.getCallsCount()
            // With no calls, linphone is stopped right away.
            if (count == 0) {
                linphoneLifecycle.stop()
            } else {
                stopJob =
                    scope.launch(exceptionHandler) {
                        Logger.i("[linphone-app] app in background with active call. delaying linphone stop.")
                        // After five seconds, onBackground reads the flags and the call count
                        // again, so the retry repeats every five seconds until the calls end or
                        // the app comes back to the foreground.
                        delay(5.seconds)
                        onBackground(userLoggedIn = true)
                    }
            }
        }
    }

    companion object
}
