package com.evrevia.olelo.dialer

import app.PermissionsManager
import app.TutorialAnchorPositionState
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.incall.CallsFixture
import com.evrevia.olelo.linphone.LinphoneApi
import common.ScreenSharedState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
