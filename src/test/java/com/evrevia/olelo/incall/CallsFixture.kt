/*
 * Builds the call-handling objects directly from their constructors over a HistoryFixture, sharing
 * its context and history services, so tests can drive calls through LinphoneApi without the app's
 * injection. callPresentation records each presentation as a line in presented, letting a test
 * assert what was shown and in what order. audioRouteUtils and inCallService are lazy and built on
 * first use, so a test that never touches them never builds them.
 */
package com.evrevia.olelo.incall

import android.media.AudioManager
import app.core.ConnectionRepository
import app.core.EndpointSettings
import app.core.PhoneAccountFactory
import app.core.PhoneAccountRegistrar
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.telecom.ui.CallPresentation
import com.evrevia.olelo.utils.AudioRouteUtils
import common.WebSocketConnection
import o.CallManager
import o.CallManagerFactory
import o.CallStatesCache
import o.CoreTelecomConnectionRepository
import o.DtmfTracker
import o.OleloTelecom
import org.linphone.core.Call
import org.linphone.settings.OleloPreferences

/** The calls area's objects, built with their @Inject constructors over the history area's. */
class CallsFixture(val backend: BackendEnvironment, val history: HistoryFixture = HistoryFixture()) {
    /**
     * The same context as the history fixture, so both fixtures work on one application.
     */
    val context = history.context
    val callManager = CallManager(LinphoneApi)
    val callStates = CallStatesCache()

    /** What the telecom layer asked to show, in order ("incoming 8085550199", ...). */
    val presented = mutableListOf<String>()
    /**
     * Each present method appends its kind and the remote username. Notification updates and
     * hiding record nothing.
     */
    val callPresentation = object : CallPresentation {
        override fun presentIncomingCall(call: Call) { presented += "incoming ${call.remoteAddress.username}" }
        override fun presentOutgoingCall(call: Call) { presented += "outgoing ${call.remoteAddress.username}" }
        override fun presentConnectedCall(call: Call) { presented += "connected ${call.remoteAddress.username}" }
        override suspend fun presentCallMissed(call: Call) { presented += "missed ${call.remoteAddress.username}" }
        override suspend fun updateCallNotification(call: Call) {}
        override fun hideCallNotification() {}
    }
    val audioRouteUtils by lazy {
        // One CoreTelecomConnectionRepository is passed both to AudioRouteUtils and to its
        // CallManagerFactory, so the two share it.
        val coreTelecom = CoreTelecomConnectionRepository()
        AudioRouteUtils(
            context, OleloTelecom(PhoneAccountRegistrar(context, PhoneAccountFactory(context))), ConnectionRepository(),
            coreTelecom, CallManagerFactory(context, coreTelecom),
        )
    }
    val inCallService by lazy {
        // Using inCallService also builds audioRouteUtils. The !! fails if the context has no
        // AudioManager.
        InCallService(
            context, LinphoneApi, callManager, history.contactsService, context.getSystemService(AudioManager::class.java)!!,
            history.names, history.formatter, callStates, DtmfTracker(), WebSocketConnection(EndpointSettings(), backend.builder),
            OutgoingRingTicker(), OleloPreferences(context), history.callLogsStore, audioRouteUtils,
        )
    }
}
