/*
 * Pins a contact as a home shortcut, calls it from its tile and unpins it with a long click. The
 * shortcut store in OleloPreferences and LinphoneApi's call list are checked at each step.
 * Contacts come from ContactsFromStartTest.AddressBook and are read once grantContacts answers the
 * contacts screen's request.
 */
package com.evrevia.olelo.home

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.provider.ContactsContract
import com.evrevia.olelo.contacts.ContactsFromStartTest
import com.evrevia.olelo.contacts.grantContacts
import com.evrevia.olelo.incall.InCallActivity
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.linphone.settings.OleloPreferences
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeFromStartTest {
    @get:Rule
    val start = AppStart()

    private fun longClick(text: String) {
        start.waitUntil { text in start.texts() }
        var node = Windows.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (node.config.getOrNull(SemanticsActions.OnLongClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnLongClick].action?.invoke()
        // Waits 300 ms after the long click, longer than the helper of the same shape in
        // ContactsFromStartTest, so the unpin can take effect.
        start.idle(300)
    }

    @Test
    fun aContactIsPinnedDialledFromItsTileAndUnpinned() {
        val main = start.signInForCalls()
        // Signing in lands on the home route.
        assertEquals("home", start.route(main))
        // The contacts are read once the user grants the contacts screen access to them.
        Robolectric.setupContentProvider(ContactsFromStartTest.AddressBook::class.java, ContactsContract.AUTHORITY)
        start.grantContacts(main)
        start.waitUntil { "Customer Support" in start.texts() }
        // grantContacts left the app on contacts, so the test returns home before adding the
        // shortcut.
        start.navigateTo(main, "home")
        val prefs = OleloPreferences(start.app)

        start.click("Add shortcut")
        start.click("Customer Support")
        // Picking the contact stores exactly one shortcut id.
        start.waitUntil { prefs.shortcutIds().size == 1 }

        start.click("Customer Support")
        // Clicking the tile starts a call and opens InCallActivity, which follow moves to.
        start.follow(InCallActivity::class.java)
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        assertEquals("18005550100", LinphoneApi.getCalls().single().remoteAddress.username)
        start.click("connected call end call button")
        // The call is ended and gone before the tile is long-clicked.
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }

        longClick("Customer Support")
        // The long click removes the stored id and the tile.
        start.waitUntil { prefs.shortcutIds().isEmpty() && "Customer Support" !in start.texts() }
    }
}
