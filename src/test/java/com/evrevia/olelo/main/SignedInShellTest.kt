/*
 * Signs in through the AppStart rule (or deliberately does not) and drives the main screen by
 * clicking visible labels. Each test then checks the current navigation route, the stored session
 * token or the welcome screen's texts. The rule holds the app, its backend environment and the
 * current activity, so every click or launch must settle before the route or the texts are read.
 */
package com.evrevia.olelo.main

import android.content.Intent
import androidx.work.ListenableWorker
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.info.WebViewWithoutFeatures
import com.evrevia.olelo.lifecycle.TokenRefreshWorker
import com.evrevia.olelo.lifecycle.runWorker
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.testing.AppStart
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["androidx.webkit"], shadows = [WebViewWithoutFeatures::class])
class SignedInShellTest {
    @get:Rule
    val start = AppStart()

    @Test
    fun theBottomBarAndTheDrawerOpenEachDestination() {
        val main = start.signIn()
        assertEquals("home", start.route(main))
        // Each pair maps a clickable label to the route it must open. The map keeps insertion
        // order, so the clicks run in the listed order and each starts from the previous
        // destination.
        mapOf(
            "Voicemail" to "voicemail", "History" to "call_history", "Contacts" to "contacts", "Keypad" to "dialer", "Home" to "home",
            "Account" to "account", "Scheduled calls" to "scheduled_calls", "Caller ID" to "caller_id", "Call forwarding" to "call_forwarding",
            "Blocked numbers" to "blocked_numbers", "About" to "about", "Settings" to "settings", "App health" to "app_health",
        ).forEach { (item, route) ->
            start.click(item)
            // The item is the assertion message, so a failure names the label whose route did not
            // match.
            assertEquals(item, route, start.route(main))
        }
        // The account's and about's own destinations.
        listOf("home_address", "emergency_address", "change_password", "account_deactivation", "about/" + URLEncoder.encode("https://example.test/terms", "UTF-8"))
            .forEach { route ->
                start.navigateTo(main, route)
                // Only the part before the first slash is compared. URLEncoder turns the URL's
                // slashes into %2F, so the about route compares as plain "about" whatever form its
                // argument takes; the other routes compare whole.
                assertEquals(route.substringBefore('/'), start.route(main)!!.substringBefore('/'))
            }
        // Help opens the in-app messenger (its stand-in records the request).
        start.click("Help & feedback")
        // Passes only if some log entry under the messenger's tag begins with the presenting
        // call's text.
        assertTrue(ShadowLog.getLogsForTag("Intercom").any { it.msg.startsWith("present Home") })
    }

    @Test
    fun logoutWipesTheSessionAndReturnsToWelcome() {
        start.signIn()
        start.click("Log out")
        start.follow(WelcomeActivity::class.java)
        // A null token shows that logout cleared the stored session, not only the screens.
        assertNull(start.backend.authData.token)
        assertTrue(start.texts().containsAll(listOf("sign in", "create account")))
    }

    @Test
    fun aUserNotSignedInIsSentToWelcome() {
        // Starts the main activity explicitly by class name with no prior sign-in, skipping the
        // welcome flow.
        start.launch(Intent().setClassName(start.app, MainComposeActivity::class.java.name))
        start.follow(WelcomeActivity::class.java)
        assertTrue(start.texts().containsAll(listOf("sign in", "create account")))
    }

    @Test
    fun theTokenIsRefreshedInTheBackground() {
        start.signIn()
        val token = start.backend.authData.token
        // Runs the token worker synchronously and expects success. The next line also requires the
        // stored token to have changed, so a worker that succeeds without refreshing still fails
        // the test.
        assertEquals(ListenableWorker.Result.success(), (start.app as OleloApplication).runWorker(TokenRefreshWorker::class.java.name))
        assertNotEquals(token, start.backend.authData.token)
    }
}
