/*
 * Keeps one captions WebSocket connection per call in step with call, conference, connectivity and
 * core callbacks. When a call reaches StreamsRunning, a connection is opened under its call id,
 * the peer's display name is resolved, and this object registers for connectivity changes; call
 * release or core stop tears connections down. onEvent forwards every connection event to the
 * event processor, and if a still-active call's connection closes or fails while the network is
 * up, it notifies the listener and schedules retries with growing delays, capped per call. Retry
 * counts and last error codes live in concurrent maps shared by the callbacks and the retry
 * coroutine.
 */
package com.evrevia.olelo.captions.domain

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.telecom.CallAnalyticsEvent
import com.evrevia.olelo.telecom.CallAnalyticsEventReporter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import common.Analytics
import common.CaptionsListener
import common.CaptionsStateReset
import common.Clearable
import common.ConferenceStateListener
import common.ConnectionEvent
import common.CoreLifecycleListener
import o.DispatcherProvider
import common.EventProcessor
import app.core.Logger
import common.SupervisorJobs
import common.WebSocketConnection
import common.callId
import common.peerAddress
import org.linphone.core.Call
import org.linphone.core.Conference
import org.linphone.core.Core

@Singleton
class CallCaptionsLifecycle @Inject constructor(
    private val eventProcessor: EventProcessor,
    private val websocketConnection: WebSocketConnection,
    private val displayNameResolver: DisplayNameResolver,
    private val connectionMonitor: ConnectivityMonitor,
    private val linphoneApi: LinphoneApi
) : Clearable,
    ConferenceStateListener, CaptionsStateReset, CoreLifecycleListener {

    /**
     * Held weakly so this object never keeps the listener alive; once it is collected, connection
     * lost and restored notices are skipped.
     */
    private var listenerRef: WeakReference<CaptionsListener>? = null

    /**
     * Retry attempts per call id, zeroed rather than removed when connectivity returns, so each
     * call gets a fresh budget of MAX_RECREATE_COUNT attempts.
     */
    private val recreateCounts = ConcurrentHashMap<String, AtomicInteger>()
    private val scope = CoroutineScope(DispatcherProvider.io() + SupervisorJobs.create())
    /**
     * Last error code seen per connection id, handed to connect on that call's next attempt (0 if
     * none). Only clear() empties it.
     */
    private val connectionErrorCodes = ConcurrentHashMap<String, Int>()

    /**
     * Keyed by the CoroutineExceptionHandler key, so when it is passed to launch it becomes the
     * retry coroutine's exception handler.
     */
    private val exceptionHandler =
        CaptionsExceptionHandler(CoroutineExceptionHandler)

    override suspend fun onCallStateChanged(
        core: Core,
        call: Call,
        state: Call.State?,
        message: String
    ) {
        when (state) {
            // Every StreamsRunning transition triggers a connect attempt for the call.
            Call.State.StreamsRunning -> {
                createNewConnection(call)
            }

            Call.State.Released -> {
                websocketConnection.disconnect(call.callId)
            }

            else -> {}
        }
    }

    override suspend fun onConferenceStateChanged(
        core: Core,
        conference: Conference,
        state: Conference.State?
    ) {
        // Any state other than Created, including null, switches the processor out of conference
        // mode.
        if (state == Conference.State.Created) {
            eventProcessor.enterConferenceMode()
        } else {
            eventProcessor.exitConferenceMode()
        }
    }

    fun setListener(listener: CaptionsListener) {
        this.listenerRef = WeakReference(listener)
    }

    override fun onConnectivityChanged(isConnected: Boolean) {
        if (linphoneApi.isInCall()) {
            if (isConnected) {
                // Resets the attempt budget before retrying, because the earlier failures were
                // caused by the outage.
                recreateCounts.values.forEach { it.set(0) }
                recreateFailedConnections()
            } else {
                // While offline, the code only logs analytics; reconnecting waits until
                // connectivity returns and the branch above runs.
                val currentOrFirstCall = linphoneApi.getCurrentOrFirstCall()
                Analytics.logEvent(
                    "error_no_connection_during_call",
                    mapOf("call_id" to currentOrFirstCall?.callLog?.callId)
                )
            }
        }
    }

    override fun onEvent(
        connectionId: String,
        event: ConnectionEvent
    ) {
        val closedEvent = event is ConnectionEvent.Closed
        // Closed and Failed may start a retry; the early returns below skip it for calls that are
        // no longer active.
        if (closedEvent || event is ConnectionEvent.Failed) {
            val currentCalls = linphoneApi.getCalls()
            // check if current calls are empty
            if (currentCalls.isEmpty()) {
                // With no calls left, the closure is expected, so it is forwarded once and no
                // retry is scheduled.
                eventProcessor.process(connectionId, event)
                return
            }

            // check the call is present in the current calls
            val exist = currentCalls.any { call ->
                call.callId == connectionId
            }

            if (!exist) {
                eventProcessor.process(connectionId, event)
                return
            }

            // While offline, no retry happens here; onConnectivityChanged starts one once the
            // network is back. The event is still forwarded below.
            if (connectionMonitor.isConnected()) {
                Logger.w("[captions-lifecycle] connection closed/failed for $connectionId unexpectedly. trying to reconnect.")
                val currentOrFirstCall = linphoneApi.getCurrentOrFirstCall()
                Analytics.logEvent(
                    "error_no_connection_during_call",
                    mapOf("call_id" to currentOrFirstCall?.callId)
                )
                listenerRef?.get()?.onConnectionLost()
                recreateFailedConnections()
            }
        } else if (event is ConnectionEvent.Connected) {
            scope.launch {
                CallAnalyticsEventReporter.report(CallAnalyticsEvent.Reconnect(connectionId))
            }
            listenerRef?.get()?.onConnectionRestored()
        } else if (event is ConnectionEvent.Error) {
            // Stores the code so the next connect for this id receives it.
            connectionErrorCodes[connectionId] = event.reason.code
        }
        // Forwards every event once, including Closed or Failed events that just triggered a
        // retry.
        eventProcessor.process(connectionId, event)
    }

    override fun clear() {
        connectionErrorCodes.clear()
    }

    suspend fun createNewConnection(call: Call) {
        val callId = call.callId.takeIf { it.isNotEmpty() } ?: ""
        // A missing peer address or URI aborts without connecting or registering for connectivity.
        val address = call.peerAddress ?: return
        val uri = address.asStringUriOnly() ?: return
        val isIncomingCall = call.dir == Call.Dir.Incoming
        // Without a call id, no connection is opened, but the connectivity listener is still
        // registered.
        if (callId.isEmpty()) {
            connectionMonitor.addListener("[captions-lifecycle]", this@CallCaptionsLifecycle)
            return
        }

        CallAnalyticsEventReporter.report(CallAnalyticsEvent.Connection(callId))
        websocketConnection.connect(
            callId,
            uri,
            isIncomingCall,
            connectionErrorCodes[callId] ?: 0,
            this
        )

        val resolvedName = displayNameResolver.resolveCallAddress(address)
        eventProcessor.setDisplayName(callId, resolvedName.displayName)
        connectionMonitor.addListener("[captions-lifecycle]", this@CallCaptionsLifecycle)
    }

    /**
     * Runs asynchronously and does nothing unless a call is active and the network is up. It
     * retries calls with a non-empty id whose socket is not connected, one after another, waiting
     * count × 2 seconds before each attempt: 2 s on the first, 10 s on the fifth, and none from
     * the sixth. Delays add up across calls in one pass.
     */
    fun recreateFailedConnections() {
        scope.launch(exceptionHandler) {
            if (!linphoneApi.isInCall() || !connectionMonitor.isConnected()) return@launch
            Logger.i("[captions-lifecycle] trying to recreate failed connections")
            val failedConnectionCalls = linphoneApi.getCalls().filter { call ->
                call.callId.isNotEmpty() && !websocketConnection.isConnected(call.callId)
            }

            for (call in failedConnectionCalls) {
                val callId = call.callId
                val count = recreateCounts.computeIfAbsent(callId) { AtomicInteger(0) }
                    .incrementAndGet()
                // Counts above the cap are logged and skipped until a connectivity restore resets
                // them.
                if (count <= MAX_RECREATE_COUNT) {
                    delay((count * 2).toDuration(DurationUnit.SECONDS))
                    // before recreating the captions connection again
                    // try and check if it is still in active call
                    if (linphoneApi.getCalls().contains(call)) {
                        Logger.i("[captions-lifecycle] recreate count for call-id: $callId is $count")
                        // May itself fail and reach onEvent again, which chains another pass with
                        // a higher count.
                        createNewConnection(call)
                    } else {
                        Logger.w("[captions-lifecycle] call with call-id: $callId is no longer active")
                    }
                } else {
                    Logger.w("[captions-lifecycle] max WS connection recreate count reached for call-id: $callId")
                }
            }
        }
    }

    /**
     * Drops every connection and resets processor state together, so no captions state outlives
     * the core.
     */
    override suspend fun onCoreStopping(core: Core) {
        websocketConnection.disconnectAll()
        eventProcessor.reset()
    }

    companion object {
        private const val MAX_RECREATE_COUNT = 5
    }

    /**
     * Records exceptions from the retry coroutine to Crashlytics and the log, so a failed retry
     * does not cancel the other work in the scope.
     */
    private class CaptionsExceptionHandler(
        key: CoroutineExceptionHandler.Key
    ) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(
                t = exception,
                message = "[captions-lifecycle] Something went wrong while recreating connection"
            )
        }
    }
}
