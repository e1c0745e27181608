package com.evrevia.olelo.dialer

import android.Manifest
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.PermissionsManager
import app.TutorialAnchorPositionState
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.incall.CallsFixture
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.testing.ComposeTree
import common.ScreenSharedState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialerScreenTest {
    @get:Rule
    val backend = BackendEnvironment()
    private val f by lazy { CallsFixture(backend) }

    @Test
    fun typedNumberIsCalledFromTheKeypad() {
        f.history.startEngine()
        shadowOf(f.context as Application).grantPermissions(*PermissionsManager.PERMISSIONS.toTypedArray())
        val vm = DialerScreenViewModel(
            f.callManager, f.history.callLogsService, LinphoneApi, PermissionsManager(f.context), f.callPresentation,
            TutorialAnchorPositionState(), ScreenSharedState(),
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DialerScreen(viewModel = vm) }

        "8085550123".forEach { ComposeTree.click(activity, it.toString()) }
        assertEquals(true, ComposeTree.texts(activity).contains("8085550123"))
        ComposeTree.nodes(activity)
            .first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("call button") == true }
            .config[SemanticsActions.OnClick].action?.invoke()
        f.history.idle(Duration.ofSeconds(2))

        assertEquals("8085550123", LinphoneApi.getCalls().single().remoteAddress.username)
    }
}
