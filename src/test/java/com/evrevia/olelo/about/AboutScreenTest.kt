/*
 * Drives AboutScreenViewModel's dialling against the call engine that HistoryFixture starts. An
 * empty number must place no call. A ten-digit number must produce a call whose remote username is
 * that number and whose state reaches StreamsRunning. onStart must then put the number into
 * uiState as callerId. Because the Config uses the plain Application, the manifest's application
 * class does not run.
 */
package com.evrevia.olelo.about

import android.app.Application
import app.core.PhoneAccountFactory
import app.core.PhoneAccountRegistrar
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.linphone.LinphoneApi
import com.quasavo.ucm.MeruUCM
import com.quasavo.ucm.SyncStrategy
import common.ConnectionServiceAvailableCheck
import common.ScreenSharedState
import java.time.Duration
import o.CallManager
import o.DeviceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutScreenTest {
    private val fixture = HistoryFixture()

    @After
    fun close() {
        // MeruUCM holds a process-wide instance, so it is cleared after each test; the fixture's
        // database is closed with it.
        MeruUCM.clearInstance()
        fixture.db.close()
    }

    @Test
    fun numberEnteredOnAboutIsDialledThroughTheEngine() {
        val context = fixture.context
        // MeruUCM is initialised before the engine starts and before the view model is built, with
        // syncing set to MANUAL_ONLY.
        MeruUCM.init(context, "app", "client", syncStrategy = SyncStrategy.MANUAL_ONLY) {}
        fixture.startEngine()
        val model = AboutScreenViewModel(
            context,
            ConnectionServiceAvailableCheck(PhoneAccountRegistrar(context, PhoneAccountFactory(context))),
            CallManager(LinphoneApi),
            ConnectivityMonitor(DeviceInfo(context)),
            fixture.flags,
            ScreenSharedState(),
        )

        model.dialNumber("")
        // The count is read at once, with no idle, so the empty number must be turned away without
        // starting a call.
        assertEquals(0, LinphoneApi.getCallsCount())
        model.dialNumber("8005550123")
        // Two seconds of fixture time let the call set up until its media streams run.
        fixture.idle(Duration.ofSeconds(2))

        val call = LinphoneApi.getCurrentOrFirstCall()!!
        assertEquals("8005550123", call.remoteAddress.username)
        assertEquals(Call.State.StreamsRunning, call.state)
        // callerId is only checked after onStart, which reads the current call into uiState.
        model.onStart()
        assertEquals("8005550123", model.uiState.value.callerId)
    }
}
