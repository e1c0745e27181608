package com.evrevia.olelo.incall

import app.core.EndpointSettings
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.captions.domain.CallCaptionsLifecycle
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.telecom.CallCaptionsTracker
import common.EventProcessor
import common.WebSocketConnection
import common.callId
import java.time.Duration
import kotlinx.coroutines.runBlocking
import o.CallManager
import o.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shared.LiveCaptionRegistrar

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CallCaptionsTest {
    @get:Rule
    val backend = BackendEnvironment()
    private val f = HistoryFixture()

    @Test
    fun connectedCallReceivesTheBackendsCaptionsAndStoresThem() {
        backend.loggedInAccount()
        f.startEngine()
        val registrar = LiveCaptionRegistrar()
        val processor = EventProcessor(registrar, CallCaptionsTracker(), f.captions)
        val lifecycle = CallCaptionsLifecycle(
            processor, WebSocketConnection(EndpointSettings(), backend.builder), f.names,
            ConnectivityMonitor(DeviceInfo(f.context)), LinphoneApi,
        )
        LinphoneApi.registerCoreListener("[captions-lifecycle]", lifecycle)
        LinphoneApi.registerCoreListener("[callLogs]", f.callLogsStore)

        val call = CallManager(LinphoneApi).placeCall("8085550123", "dialer-call")!!
        f.idle(Duration.ofSeconds(2))
        assertEquals(Call.State.StreamsRunning, call.state)

        f.waitUntil { registrar.getMessagesForCallId(call.callId).size == 3 }
        f.waitUntil { runBlocking { f.db.getCallCaptionDao().getByCallId(call.callId) }.size == 6 }
        val stored = runBlocking { f.db.getCallCaptionDao().getByCallId(call.callId) }
        assertTrue(stored.any { it.value == "Hello, this is Leilani. Can you read me?" })
        assertEquals("Yes, I can read you clearly.", registrar.getMessagesForCallId(call.callId).last().text)
    }
}
