/*
 * Checks the password-reset path from the emailed link to the new-password step. An account is
 * added on the backend rule's server, the service asks for the verification email, and the code
 * the server issued for that address is put into a reset link. forgotPasswordEmailOf reads the
 * code back out of the link, and a view model started with that code must reach the new-password
 * step carrying the account's email.
 */
package com.evrevia.olelo.onboarding

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel
import com.evrevia.olelo.onboarding.reset.ResetPasswordState
import com.evrevia.olelo.testing.await
import com.evrevia.olelo.testing.goOnline
import org.junit.Before
import common.Analytics
import common.ApiFactory
import common.AppPreferences
import kotlinx.coroutines.runBlocking
import o.AppNavigator
import o.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResetPasswordFlowTest {
    @get:Rule
    val backend = BackendEnvironment()

    /**
     * A getter, so each use reads the application Robolectric holds when it is called.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs by lazy { AppPreferences(app) }
    /**
     * Lazy, so the service is built only when the test first uses it, after the backend rule has
     * started.
     */
    private val service by lazy { ResetPasswordService(ApiFactory(backend.builder), RemoteSource(DeviceInfo(app)), prefs) }

    @Before
    fun online() = goOnline(app)

    @Test
    fun codeOfTheEmailLinkOpensTheNewPasswordStep() {
        backend.server.addAccount("kai@example.com", BackendEnvironment.PASSWORD, "Kai", "Akana", "8085550100")
        // runBlocking waits for the request to finish, so the server has already issued the code
        // that the next line reads.
        runBlocking { service.verifyEmail("kai@example.com") }
        val code = backend.server.lastIssuedCode("kai@example.com")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.com/resetpassword/verify?code=$code"))
        // The navigation methods do nothing: this object only serves as the receiver that reads
        // the code out of the link.
        val linkCode = object : AppNavigator {
            override fun navigate(destination: String) = Unit
            override fun navigateBack() = Unit
        }.forgotPasswordEmailOf(link)
        assertEquals(code, linkCode)

        val viewModel = ResetPasswordScreenViewModel(linkCode, service, prefs, Analytics)
        viewModel.onStart()

        // await blocks until the state reaches ENTER_NEW_PASSWORD. The email then shows that the
        // view model matched the code to the account that asked for the reset.
        assertEquals("kai@example.com", viewModel.uiState.await { it.step == ResetPasswordState.ENTER_NEW_PASSWORD }.email)
    }
}
