/*
 * Reports whether the connection is still being set up. invoke is true only while the network is
 * connected and the last registration callback found registration still in progress. The check
 * registers itself for core registration callbacks and holds its status listener weakly, so a
 * collected listener just stops getting updates. Each callback waits five seconds while
 * registration is in progress, reads the state again and pushes the result.
 */
package com.evrevia.olelo.appstatus.checks

import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.linphone.LinphoneApi
import common.ConferenceStateListener
import app.core.CoreListenerRegistry
import o.DispatcherProvider
import common.StatusChangeListener
import common.StatusCheck
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.linphone.core.Account
import org.linphone.core.Core
import org.linphone.core.RegistrationState
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectionInProgressStatusCheck @Inject constructor(
    private val linphoneApi: LinphoneApi,
    private val connectivityMonitor: ConnectivityMonitor,
) : StatusCheck, ConferenceStateListener {

    private var listenerRef: WeakReference<StatusChangeListener>? = null

    /**
     * Holds the result of the last callback. It starts false and is written on the core
     * dispatcher.
     */
    private var inProgress: Boolean = false

    override val status: AppStatusCheck
        get() = AppStatusCheck.Connection.Progress

    override fun register(listener: StatusChangeListener) {
        CoreListenerRegistry.register("connection-in-progress-app-status", this)
        listenerRef = WeakReference(listener)
    }

    override fun invoke(): Boolean {
        // When offline this returns isSatisfied, which is always false.
        return if (connectivityMonitor.isConnected()) {
            inProgress
        } else isSatisfied
    }

    override val isSatisfied: Boolean
        get() = false

    override suspend fun onAccountRegistrationStateChanged(core: Core, account: Account, state: RegistrationState?, message: String) {
        // The state is read from linphoneApi, not taken from the callback's state argument.
        withContext(DispatcherProvider.core()) {
            // Re-check after a grace period while registration is still in progress
            if (linphoneApi.getRegistrationState() == RegistrationState.Progress) delay(5.seconds)
            inProgress = linphoneApi.getRegistrationState() == RegistrationState.Progress
            // Notifies only while a listener is registered and has not been collected.
            listenerRef?.run { get()?.run { onStatusChanged(status, inProgress) } }
        }
    }

    companion object
}
