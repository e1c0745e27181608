package com.evrevia.olelo.incall

import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.callerid.CallerIdService
import com.evrevia.olelo.linphone.LinphoneApi
import app.core.OleloApiFactory
import common.Analytics
import common.AppPreferences
import common.LinphonePreferences
import common.IncomingCallUiState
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

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InCallTest {
    @get:Rule
    val backend = BackendEnvironment()
    private val f by lazy { CallsFixture(backend) }

    private fun incomingScreen() = IncomingCallScreenViewModel(f.inCallService, LinphoneApi, f.history.spam, Analytics).also { it.onStart() }

    @Test
    fun incomingCallIsShownAndAnswered() {
        val core = f.history.startEngine()
        core.receiveCall("sip:8085550199@sip.example.test")
        f.history.idle()
        val vm = incomingScreen()
        f.history.waitUntil { vm.uiState.value is IncomingCallUiState.UiStateInfo }
        val info = vm.uiState.value as IncomingCallUiState.UiStateInfo

        vm.onAnswerCall(info.callId)
        f.history.idle(Duration.ofSeconds(1))

        assertEquals(Call.State.StreamsRunning, LinphoneApi.findCall(info.callId)!!.state)
        f.history.waitUntil { vm.uiState.value == IncomingCallUiState.UiStateConnected(isConnected = false) }
    }

    @Test
    fun declinedCallEndsTheScreenAndIsLoggedDeclined() {
        val core = f.history.startEngine()
        core.receiveCall("sip:8085550198@sip.example.test")
        f.history.idle()
        val vm = incomingScreen()
        f.history.waitUntil { vm.uiState.value is IncomingCallUiState.UiStateInfo }

        vm.onDeclineCall((vm.uiState.value as IncomingCallUiState.UiStateInfo).callId)
        f.history.idle(Duration.ofSeconds(1))

        f.history.waitUntil { vm.uiState.value == IncomingCallUiState.UiStateConnected(isConnected = true) }
        assertEquals(Call.Status.Declined, LinphoneApi.getCallLogs2().first().status)
    }

    @Test
    fun hangUpEndsTheCallAndLeavesItsLog() {
        f.history.startEngine()
        LinphoneApi.registerCoreListener("[callLogs]", f.history.callLogsStore)
        f.inCallService.placeCall("8085550123", "test")
        f.history.idle(Duration.ofSeconds(2))
        val callId = f.inCallService.listCalls().single().appCall.id

        f.inCallService.terminateCall(callId)
        f.history.idle(Duration.ofSeconds(1))

        assertTrue(f.inCallService.listCalls().isEmpty())
        f.history.waitUntil { runBlocking { f.history.callLogsStore.getCallLogByCallId(callId) }?.endTime != null }
        assertEquals(Call.Status.Success, LinphoneApi.getCallLogs2().first().status)
    }

    @Test
    fun failedScreenCallsAgainAndAgainWithCallerIdOff() {
        f.history.startEngine()
        backend.loggedInAccount()
        val prefs = LinphonePreferences(f.context, AppPreferences(f.context))
        val callerId = CallerIdService(prefs, OleloApiFactory(backend.builder), f.history.formatter)
        runBlocking { callerId.enroll(); callerId.updateActiveState(true) }
        val vm = CallFailedScreenViewModel(
            "failed-call", "Leilani", "8085550123", "dialer-call", CallEndReason.SPAM_608,
            f.inCallService, callerId, DeviceInfo(f.context),
        )

        vm.onCallAgainTapped()
        f.history.idle(Duration.ofSeconds(1))
        assertEquals("8085550123", LinphoneApi.getCalls().single().remoteAddress.username)
        LinphoneApi.getCalls().single().terminate()
        f.history.idle(Duration.ofSeconds(1))

        vm.onTryWithCallerIdOffTapped()
        f.history.waitUntil { LinphoneApi.getCalls().isNotEmpty() }
        assertEquals(false, prefs.isCallerIdEnabled())
    }
}
