package com.evrevia.olelo.dialer

import app.PermissionsManager
import app.TutorialAnchorPositionState
import app.core.EndpointSettings
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.captions.domain.CallCaptionsLifecycle
import com.evrevia.olelo.incall.CallsFixture
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.telecom.CallCaptionsTracker
import common.EventProcessor
import common.ScreenSharedState
import common.WebSocketConnection
import common.callId
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
class DialerTest {
    @get:Rule
    val backend = BackendEnvironment()
    private val f by lazy { CallsFixture(backend) }
    private val h get() = f.history

    private fun dialer() = DialerScreenViewModel(
        f.callManager, h.callLogsService, LinphoneApi, PermissionsManager(f.context), f.callPresentation,
        TutorialAnchorPositionState(), ScreenSharedState(),
    )

    @Test
    fun dialledNumberConnectsAndItsCaptionsAreShownAndStored() {
        backend.loggedInAccount()
        h.startEngine()
        val registrar = LiveCaptionRegistrar()
        val captions = CallCaptionsLifecycle(
            EventProcessor(registrar, CallCaptionsTracker(), h.captions), WebSocketConnection(EndpointSettings(), backend.builder),
            h.names, ConnectivityMonitor(DeviceInfo(f.context)), LinphoneApi,
        )
        LinphoneApi.registerCoreListener("[captions-lifecycle]", captions)
        LinphoneApi.registerCoreListener("[callLogs]", h.callLogsStore)

        dialer().onDial("(808) 555-0123")
        h.idle(Duration.ofSeconds(2))

        val call = LinphoneApi.getCalls().single()
        assertEquals(Call.State.StreamsRunning, call.state)
        assertEquals("8085550123", call.remoteAddress.username)
        h.waitUntil { registrar.getMessagesForCallId(call.callId).lastOrNull()?.text == "Yes, I can read you clearly." }
        h.waitUntil { runBlocking { h.db.getCallCaptionDao().getByCallId(call.callId) }.size == 6 }
        assertTrue(runBlocking { h.db.getCallCaptionDao().getByCallId(call.callId) }.any { it.value == "Hello, this is Leilani. Can you read me?" })
    }

    @Test
    fun telLinkDials() {
        h.startEngine()

        dialer().onDialFromUri("tel:%2B18085550124")
        h.idle(Duration.ofSeconds(2))

        assertEquals("+18085550124", LinphoneApi.getCalls().single().remoteAddress.username)
    }

    @Test
    fun numberWithoutDigitsIsRefusedAndNoNumberFillsInTheLastOneCalled() {
        h.startEngine()
        LinphoneApi.registerCoreListener("[callLogs]", h.callLogsStore)
        val vm = dialer()

        vm.onDial("call me")
        h.idle(Duration.ofSeconds(1))
        assertTrue(LinphoneApi.getCalls().isEmpty())

        f.callManager.placeCall("8085550123", "test")
        h.idle(Duration.ofSeconds(2))
        f.callManager.terminateCall(LinphoneApi.getCalls().single())
        h.idle(Duration.ofSeconds(1))
        vm.onDial("")
        h.waitUntil { vm.uiState.value.number != null }
        assertEquals("8085550123", vm.uiState.value.number)
        assertTrue(LinphoneApi.getCalls().isEmpty())
    }
}
