package com.evrevia.olelo.incall

import app.core.EndpointSettings
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.captions.domain.CallCaptionsLifecycle
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.telecom.CallCaptionsTracker
import common.AppPreferences
import common.AppStatusCenter
import common.EventProcessor
import common.WebSocketConnection
import java.time.Duration
import o.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.linphone.settings.OleloPreferences
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shared.LiveCaptionRegistrar
import shared.PictureInPictureFlag
import shared.PrivacyTimeTracker

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConnectedCallTest {
    @get:Rule
    val backend = BackendEnvironment()
    private val f by lazy { CallsFixture(backend) }

    @Test
    fun connectedCallShowsLiveCaptionsAndItsControlsActOnTheCall() {
        backend.loggedInAccount()
        f.history.startEngine()
        val registrar = LiveCaptionRegistrar()
        val tracker = CallCaptionsTracker()
        LinphoneApi.registerCoreListener(
            "[captions-lifecycle]",
            CallCaptionsLifecycle(
                EventProcessor(registrar, tracker, f.history.captions), WebSocketConnection(EndpointSettings(), backend.builder),
                f.history.names, ConnectivityMonitor(DeviceInfo(f.context)), LinphoneApi,
            ),
        )
        val call = f.callManager.placeCall("8085550123", "test")!!
        f.history.idle(Duration.ofSeconds(2))
        val vm = ConnectedCallScreenViewModel(
            OleloPreferences(f.context), f.inCallService, registrar, AppPreferences(f.context), PrivacyTimeTracker(), common.Analytics,
            AppStatusCenter(emptySet()), PictureInPictureFlag(f.context, AppPreferences(f.context)), tracker,
        )
        vm.onStart()
        f.history.waitUntil { vm.uiState.value.calls.isNotEmpty() }
        val callId = vm.uiState.value.calls.single().appCall.id

        f.history.waitUntil { vm.uiState.value.captions.lastOrNull()?.text == "Yes, I can read you clearly." }

        vm.onMuteChanged(callId, true)
        f.history.waitUntil { vm.uiState.value.calls.single().appCall.audioState.inputMuted }
        vm.onEndCall(listOf(callId))
        f.history.idle(Duration.ofSeconds(1))

        assertTrue(call.microphoneMuted)
        assertEquals(Call.State.Released, call.state)
        f.history.waitUntil { vm.uiState.value.ended }
    }
}
