package com.evrevia.olelo.myaccount

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.evrevia.olelo.api.BackendEnvironment.Companion.PASSWORD
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import common.AppPreferences
import common.LinphonePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs of the account pages, run from the program's start through their screens. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsFromStartTest {
    @get:Rule
    val start = AppStart()

    @Test
    fun theAccountShowsTheNameAndNumbersFromTheBackend() {
        val main = start.signIn()
        start.navigateTo(main, "account")
        start.waitUntil { start.texts().containsAll(listOf("Kai Akana", AppStart.EMAIL)) }
    }

    @Test
    fun aChangedPasswordIsTheOneTheBackendTakes() {
        val main = start.signIn()
        start.navigateTo(main, "change_password")
        typeInto("current password", PASSWORD)
        typeInto("new password", "new-password-2")
        typeInto("confirm new password", "new-password-2")
        clickLast("Change password")
        start.waitUntil { start.route(main) != "change_password" }
        assertEquals("new-password-2", start.backend.authData.password)
        assertTrue(start.backend.logIn(AppStart.EMAIL, "new-password-2").isSuccessful)
    }

    @Test
    fun callerIdIsEnrolledShownAndTurnedOnAndOff() {
        val main = start.signIn()
        start.navigateTo(main, "caller_id")
        start.click("agree checkbox")
        start.click("enable caller id button")
        start.waitUntil { start.texts().contains("(808) 555-0100") }
        val prefs = LinphonePreferences(start.app, AppPreferences(start.app))
        start.click("caller id enablement toggle")
        start.waitUntil { prefs.isCallerIdEnabled() }
        start.click("caller id enablement toggle")
        start.waitUntil { !prefs.isCallerIdEnabled() }
        assertFalse(prefs.isCallerIdEnabled())
    }

    @Test
    fun deactivationDeactivatesAtTheBackendAndReturnsToWelcome() {
        val main = start.signIn()
        start.navigateTo(main, "account")
        start.click("Deactivate account")
        start.waitUntil { start.route(main) == "account_deactivation" }
        clickLast("Deactivate account")
        clickLast("Deactivate account")
        start.follow(WelcomeActivity::class.java)
        assertEquals(403, start.backend.logIn(AppStart.EMAIL, PASSWORD).code())
        assertTrue(start.texts().containsAll(listOf("sign in", "create account")))
    }

    @Test
    fun theAccountShowsThatTheDeviceIsOffline() {
        val main = start.signIn()
        goOnline(false)
        start.navigateTo(main, "account")
        start.waitUntil { Windows.nodes().any { described("account offline", it) } }
    }

    private fun described(label: String, node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label)

    /** Types [text] into the field described by [label], once it can be edited. */
    private fun typeInto(label: String, text: String) {
        val editable = { Windows.nodes().filter { described(label, it) }.flatMap { listOf(it) + it.children }.firstOrNull { SemanticsActions.SetText in it.config } }
        start.waitUntil { editable() != null }
        editable()!!.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        start.idle(100)
    }

    /** Clicks the last clickable thing holding [text] (a screen's button, under its title). */
    private fun clickLast(text: String) {
        val node = Windows.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        var clickable: SemanticsNode? = node
        while (clickable != null && SemanticsActions.OnClick !in clickable.config) clickable = clickable.parent
        clickable!!.config[SemanticsActions.OnClick].action?.invoke()
        start.idle(100)
    }
}
