/*
 * Runs the account pages end to end from a signed-in start. Each test moves the main activity to a
 * route, acts on Compose semantics nodes found by content description or text, and checks the
 * result on screen or by calling the backend API directly. The private helpers share one pattern:
 * read Windows.nodes(), pick a node, move to the nearest clickable ancestor or editable child,
 * invoke its semantics action, then idle the rule so recomposition lands before the next step. The
 * geocoder test restores the process-wide system property and closes its socket in finally.
 */
package com.evrevia.olelo.myaccount

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.evrevia.olelo.api.BackendEnvironment.Companion.PASSWORD
import com.evrevia.olelo.api.model.account.AccountAddressToVerify
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import common.AppPreferences
import common.LinphonePreferences
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** The jobs of the account pages, run from the program's start through their screens. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsFromStartTest {
    @get:Rule
    val start = AppStart()

    @Test
    fun theAccountShowsTheNameAndNumbersFromTheBackend() {
        val main = start.signIn()
        start.navigateTo(main, "account")
        // waitUntil polls, so the check passes once the fetched name and the signed-in email both
        // appear among the visible texts.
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
        // Leaving the change_password route marks the request as finished. The backend must then
        // both store the new password and accept it for a fresh login.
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
        // The caller-ID flag is checked through the stored preference rather than the screen,
        // after each toggle in both directions.
        val prefs = LinphonePreferences(start.app, AppPreferences(start.app))
        start.click("caller id enablement toggle")
        start.waitUntil { prefs.isCallerIdEnabled() }
        start.click("caller id enablement toggle")
        start.waitUntil { !prefs.isCallerIdEnabled() }
        assertFalse(prefs.isCallerIdEnabled())
    }

    @Test
    fun addressesAreVerifiedAndConfirmedAndAPendingOneIsDeleted() {
        val main = start.signIn()
        // An address verified earlier and never confirmed is pending at the backend.
        runBlocking {
            // Runs before any navigation, so the account screen's first fetch already sees the
            // unconfirmed address.
            AzureApiFactory(start.backend.builder).create()
                .verifyAddress(AccountAddressToVerify("500 Ala Moana Blvd", null, "Honolulu", "HI", "96813", false, true))
        }
        start.navigateTo(main, "account")
        // The address screen shows the account as last fetched: the account screen's fetch has the pending one.
        start.waitUntil { start.texts().any { it.startsWith("500 Ala Moana Blvd") } }
        start.click("emergency address")
        start.waitUntil { field("street address") == "500 Ala Moana Blvd" }
        typeInto("street address", "2 Kalakaua Ave")
        typeInto("street address 2", "4")
        typeInto("zip code", "96815")
        start.click("save")
        // Saving leads to the suggestion. Accepting it must change the emergency street, log the
        // deletion of the earlier provisional address and leave none behind.
        start.click("use suggested address")
        start.waitUntil { accountDetails().emergencyAddress?.streetName == "Kalakaua Ave" }
        assertTrue(ShadowLog.getLogs().any { "delete provisional address" in it.msg })
        assertNull(accountDetails().provisionalAddress)

        start.navigateTo(main, "account")
        start.click("home address")
        typeInto("street address", "1 Aloha Tower Dr")
        typeInto("zip code", "96813")
        chooseState("HI")
        // The city has not been typed yet, so save must still be disabled. enabled() reads
        // Disabled on the clickable ancestor of the text.
        assertFalse(enabled("save"))
        typeInto("city", "Honolulu")
        start.click("save")
        start.waitUntil { accountDetails().homeAddress?.streetName == "Aloha Tower Dr" }
    }

    /**
     * GeocoderWithoutBackend makes the platform geocoder throw, so the lookup can only go to the
     * HTTP URL named by the property.
     */
    @Test
    @Config(shadows = [GeocoderWithoutBackend::class])
    fun theCurrentLocationFillAsksTheGeocoderHereAndWithNoAnswerLeavesTheForm() {
        // Nothing answers at the reverse geocoder the setting names: each connection is closed unanswered.
        val geocoder = ServerSocket(0, 0, InetAddress.getLoopbackAddress())
        val asked = AtomicInteger()
        // The daemon thread counts each accepted connection and closes it at once. When the socket
        // is closed in finally, accept throws, and runCatching ends the loop quietly.
        thread(isDaemon = true) { runCatching { while (true) geocoder.accept().use { asked.incrementAndGet() } } }
        // Points the reverse lookup at the local socket. The property is cleared in finally so
        // later tests in the same JVM do not inherit it.
        System.setProperty(GEOCODER_URL_PROPERTY, "http://127.0.0.1:${geocoder.localPort}")
        try {
            shadowOf(start.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            val locations = start.app.getSystemService(LocationManager::class.java)
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            val main = start.signIn()
            start.navigateTo(main, "account")
            start.click("home address")
            typeInto("street address", "1 Aloha Tower Dr")
            start.click("use current location")
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 21.3069; longitude = -157.8583 })
            // Waits until the socket has seen a request and no progress indicator remains. The
            // street typed earlier must then survive the unanswered lookup unchanged.
            start.waitUntil { asked.get() > 0 && Windows.nodes().none { SemanticsProperties.ProgressBarRangeInfo in it.config } }
            assertEquals("1 Aloha Tower Dr", field("street address"))
        } finally {
            System.clearProperty(GEOCODER_URL_PROPERTY)
            geocoder.close()
        }
    }

    @Test
    fun deactivationDeactivatesAtTheBackendAndReturnsToWelcome() {
        val main = start.signIn()
        start.navigateTo(main, "account")
        start.click("Deactivate account")
        start.waitUntil { start.route(main) == "account_deactivation" }
        clickLast("Deactivate account")
        // The button text is clicked a second time on the deactivation route. The backend's 403
        // for the old credentials below shows the account was deactivated.
        clickLast("Deactivate account")
        start.follow(WelcomeActivity::class.java)
        assertEquals(403, start.backend.logIn(AppStart.EMAIL, PASSWORD).code())
        assertTrue(start.texts().containsAll(listOf("sign in", "create account")))
    }

    @Test
    fun theAccountShowsThatTheDeviceIsOffline() {
        val main = start.signIn()
        // Takes internet access away before the account screen opens, so its first load already
        // sees the device offline.
        goOnline(false)
        start.navigateTo(main, "account")
        start.waitUntil { Windows.nodes().any { described("account offline", it) } }
    }

    /**
     * Fetches the account straight from the backend on every call. Each !! fails the test when the
     * body or its data is missing.
     */
    private fun accountDetails() = runBlocking { AzureApiFactory(start.backend.builder).create().getAccountDetails().body()!!.data!! }

    /**
     * Returns the editable text of the first node whose description includes label. It returns
     * null when no such node or no text exists yet, which lets waitUntil poll on it.
     */
    private fun field(label: String) = Windows.nodes().firstOrNull { described(label, it) }?.config?.get(SemanticsProperties.EditableText)?.text

    private fun chooseState(state: String) {
        start.click("state")
        start.click(state)
    }

    private fun enabled(text: String): Boolean {
        // Takes the last node whose text matches exactly, then climbs parents until one has
        // OnClick. The final !! fails the test when no ancestor is clickable.
        var node: SemanticsNode? = Windows.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        return SemanticsProperties.Disabled !in node!!.config
    }

    /**
     * ContentDescription is a list of strings, so contains needs one description equal to label,
     * not a substring of one.
     */
    private fun described(label: String, node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label)

    /** Types [text] into the field described by [label], once it can be edited. */
    private fun typeInto(label: String, text: String) {
        // Looks at each described node and its direct children, taking the first that offers
        // SetText, because the description may sit on a wrapper around the text field.
        val editable = { Windows.nodes().filter { described(label, it) }.flatMap { listOf(it) + it.children }.firstOrNull { SemanticsActions.SetText in it.config } }
        start.waitUntil { editable() != null }
        editable()!!.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        // The pause lets the new value recompose before the next step reads or clicks.
        start.idle(100)
    }

    /** Clicks the last clickable thing holding [text] (a screen's button, under its title). */
    private fun clickLast(text: String) {
        val node = Windows.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        var clickable: SemanticsNode? = node
        while (clickable != null && SemanticsActions.OnClick !in clickable.config) clickable = clickable.parent
        // A missing action is skipped silently by the safe call. The idle afterwards gives any
        // navigation time to take effect before the caller checks the route.
        clickable!!.config[SemanticsActions.OnClick].action?.invoke()
        start.idle(100)
    }
}
