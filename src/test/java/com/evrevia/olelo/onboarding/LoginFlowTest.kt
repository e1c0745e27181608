/*
 * Tests login below the activity level. One test drives LoginScreenViewModel against the backend
 * environment; the other composes LoginScreen alone and records its sign-in callback. setUp brings
 * the device online, builds the shared Services and starts a Linphone core published through
 * CoreHolder and LinphoneApi. tearDown clears the holder and then releases the services.
 */
package com.evrevia.olelo.onboarding

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.compose.theme.OleloTheme
import com.evrevia.olelo.onboarding.login.LoginScreenViewModel
import com.evrevia.olelo.testing.ComposeTree
import com.evrevia.olelo.testing.await
import com.evrevia.olelo.testing.goOnline
import common.Analytics
import common.LoginScreen
import androidx.compose.ui.Modifier
import o.CoreHolder
import o.LoginUiState
import o.SignupAuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Factory
import com.evrevia.olelo.linphone.LinphoneApi
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginFlowTest {
    @get:Rule
    val backend = BackendEnvironment()

    /**
     * A getter, so each use reads the application that Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var services: Services

    @Before
    fun setUp() {
        goOnline(app)
        services = Services(app, backend)
        // The core is started before it is published, so any code that reads CoreHolder.core gets
        // a running core.
        val core = Factory.instance().createCore(null, null, app)
        core.start()
        CoreHolder.core = core
        LinphoneApi.attachCore(core)
    }

    @After
    fun tearDown() {
        // Clearing the static holder keeps one test's core out of the next.
        CoreHolder.core = null
        services.release()
    }

    private fun viewModel() = LoginScreenViewModel(false, services.login, services.prefs, SignupAuthManager(services.prefs), Analytics)

    @Test
    fun wrongPasswordShowsTheServersRefusal() {
        backend.server.addAccount("kai@example.com", BackendEnvironment.PASSWORD, "Kai", "Akana", "8085550100")
        val viewModel = viewModel()

        viewModel.onLoginTapped("kai@example.com", "not-the-password")

        // Reads the state in which the error first appears. The 401 is the server's refusal passed
        // through, and the session must stay signed out.
        val state = viewModel.uiState.await { it.errorInfo != null }
        assertEquals(401, state.errorInfo!!.status)
        assertFalse(state.isSignedIn || state.isLoading)
        assertFalse(services.login.isLoggedIn())
    }

    @Test
    fun signInIsOfferedOnlyWithBothFieldsFilled() {
        val attempts = mutableListOf<Pair<String, String>>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            OleloTheme {
                // Only the email is prefilled. The fourth lambda records each sign-in attempt, and
                // the other callbacks do nothing.
                LoginScreen(Modifier, LoginUiState("kai@example.com", "", false, null, false), {}, { e, p -> attempts += e to p }, {}, {})
            }
        }

        ComposeTree.click(activity, "sign in")
        // Clicking with the password still missing must not reach the callback.
        assertTrue(attempts.isEmpty())
        ComposeTree.setText(activity, "passwordInput", "secret-pass-1")
        ComposeTree.click(activity, "sign in")
        // After the password is set, exactly one attempt carrying both values is recorded.
        assertEquals(listOf("kai@example.com" to "secret-pass-1"), attempts)
    }
}
