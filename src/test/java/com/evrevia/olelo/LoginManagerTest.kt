/*
 * Drives LoginManager against the test backend and reads each outcome from a Handler Message, the
 * way the manager reports it. A wrong password must give MSG_INVALID_LOGIN and leave the user
 * logged out. The right password on the same manager must then give MSG_LOGIN_OK. That message
 * carries a SIPAccountInfo whose FullName joins the first and last names the account was created
 * with.
 */
package com.evrevia.olelo

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.core.OleloApiFactory
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.model.SIPAccountInfo
import common.AppPreferences
import common.AuthorizationApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginManagerTest {
    @get:Rule
    val backend = BackendEnvironment()

    private fun loginOutcome(manager: LoginManager, password: String): Message {
        var received: Message? = null
        val handler = object : Handler(Looper.getMainLooper()) {
            // The Message is copied because the Looper recycles the original once handleMessage
            // returns.
            override fun handleMessage(msg: Message) { received = Message.obtain(msg) }
        }
        manager.login("kai@example.com", password, handler)
        // Runs up to 200 rounds of 25 ms, about 5 seconds. Each round runs the main looper's
        // pending tasks under Robolectric and returns the first message captured. The test fails
        // if no message arrives.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            received?.let { return it }
            Thread.sleep(25)
        }
        error("no login outcome")
    }

    @Test
    fun loginReportsWrongPasswordThenTheSipAccount() {
        backend.server.addAccount("kai@example.com", BackendEnvironment.PASSWORD, "Kai", "Akana", "8085550100")
        val app = RuntimeEnvironment.getApplication()
        val manager = LoginManager(app, backend.authData, AppPreferences(app),
            AuthorizationApiFactory(backend.builder, backend.authData), OleloApiFactory(backend.builder))

        // The same manager is reused, so this also shows that a failed attempt does not block the
        // later success.
        assertEquals(LoginManager.MSG_INVALID_LOGIN, loginOutcome(manager, "wrong-password").what)
        assertFalse(manager.isLoggedIn())

        val success = loginOutcome(manager, BackendEnvironment.PASSWORD)
        assertEquals(LoginManager.MSG_LOGIN_OK, success.what)
        // "Kai Akana" joins the first and last names passed to addAccount.
        assertEquals("Kai Akana", (success.obj as SIPAccountInfo).FullName)
        assertTrue(manager.isLoggedIn())
    }
}
