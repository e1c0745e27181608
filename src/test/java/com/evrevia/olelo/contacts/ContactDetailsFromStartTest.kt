/*
 * Goes from sign-in to a device contact's detail screen and checks that each action reaches its
 * store: the favourite toggle reaches the contact table, Block the blocked numbers, tapping a
 * number a call, and Delete the address book. The address book is
 * ContactsFromStartTest.AddressBook, where contact 12 has two numbers. The first call is placed
 * before the details open, so the contact's call appears there.
 */
package com.evrevia.olelo.contacts

import android.provider.ContactsContract
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactDetailsFromStartTest {
    @get:Rule
    val start = AppStart()

    @Test
    fun aContactShowsItsCallsIsUnfavouritedBlockedDialledAndDeleted() {
        val book = Robolectric.setupContentProvider(ContactsFromStartTest.AddressBook::class.java, ContactsContract.AUTHORITY)
        val main = start.signInForCalls()
        start.grantContacts(main)
        start.waitUntil { "Ben Ito" in start.texts() }
        start.navigateTo(main, "dialer")
        "8085550212".forEach { start.click("key $it") }
        start.click("call button")
        start.callConnectsAndEnds("8085550212")

        start.navigateTo(main, "contacts")
        start.click("Ben Ito")
        start.waitUntil { start.route(main) == "contacts/{id}" && start.texts().any { it.endsWith("8085550212") } }

        val dao = CaptionCallDatabase.buildDatabase(start.app).getContactDao()
        // The first node with a toggle state on the screen is taken as the favourite switch.
        Windows.nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsActions.OnClick].action?.invoke()
        // The wait lasts until none of contact 12's number rows is marked favourite.
        start.waitUntil { runBlocking { dao.getContactWithNumbers(12) }.none { it.isFavorite } }

        start.click("Block")
        // Blocking the contact blocks both of its numbers, which leaves two open block rows.
        start.waitUntil { runBlocking { CaptionCallDatabase.buildDatabase(start.app).getBlockedNumberDao().getAll() }.count { it.endTsMillis == null } == 2 }
        start.waitUntil { "Unblock" in start.texts() }

        // Tapping the contact's other number places a call to it.
        start.click("(808) 555-0202")
        start.callConnectsAndEnds("8085550202")

        start.click("Delete")
        // Delete removes every provider row with contact id 12.
        start.waitUntil { book.rows.none { it[0] == 12L } }
    }
}
