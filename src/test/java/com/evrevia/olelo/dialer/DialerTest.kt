/*
 * Checks that a tel: link given to DialerScreenViewModel places a call to the decoded number. The
 * view model is built from CallsFixture's objects over the BackendEnvironment rule.
 */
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
    /**
     * Lazy, so the fixture is built on first use inside the test body, after the rule has been
     * applied.
     */
    private val f by lazy { CallsFixture(backend) }
    private val h get() = f.history

    private fun dialer() = DialerScreenViewModel(
        f.callManager, h.callLogsService, LinphoneApi, PermissionsManager(f.context), f.callPresentation,
        TutorialAnchorPositionState(), ScreenSharedState(),
    )

    @Test
    fun telLinkDials() {
        h.startEngine()

        // %2B is the URL-encoded "+", so the call must go to the number with a leading plus.
        dialer().onDialFromUri("tel:%2B18085550124")
        // The call is placed asynchronously. Idling lets it appear in LinphoneApi's call list.
        h.idle(Duration.ofSeconds(2))

        assertEquals("+18085550124", LinphoneApi.getCalls().single().remoteAddress.username)
    }
}
