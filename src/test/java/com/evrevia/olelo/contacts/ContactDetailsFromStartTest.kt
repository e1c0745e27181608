package com.evrevia.olelo.contacts

import android.provider.ContactsContract
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.incall.InCallActivity
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactDetailsFromStartTest {
    @get:Rule
    val start = AppStart()

    /** Waits on the in-call screen until the call to [number] connects, then hangs up. */
    private fun callConnectsAndEnds(number: String) {
        start.follow(InCallActivity::class.java)
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        assertEquals(number, LinphoneApi.getCalls().single().remoteAddress.username)
        start.click("connected call end call button")
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
    }

    @Test
    fun aContactShowsItsCallsIsUnfavouritedBlockedDialledAndDeleted() {
        val book = Robolectric.setupContentProvider(ContactsFromStartTest.AddressBook::class.java, ContactsContract.AUTHORITY)
        val main = start.signInForCalls()
        start.grantContacts(main)
        start.waitUntil { "Ben Ito" in start.texts() }
        start.navigateTo(main, "dialer")
        "8085550212".forEach { start.click("key $it") }
        start.click("call button")
        callConnectsAndEnds("8085550212")

        start.navigateTo(main, "contacts")
        start.click("Ben Ito")
        start.waitUntil { start.route(main) == "contacts/{id}" && start.texts().any { it.endsWith("8085550212") } }

        val dao = CaptionCallDatabase.buildDatabase(start.app).getContactDao()
        Windows.nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsActions.OnClick].action?.invoke()
        start.waitUntil { runBlocking { dao.getContactWithNumbers(12) }.none { it.isFavorite } }

        start.click("Block")
        start.waitUntil { runBlocking { CaptionCallDatabase.buildDatabase(start.app).getBlockedNumberDao().getAll() }.count { it.endTsMillis == null } == 2 }
        start.waitUntil { "Unblock" in start.texts() }

        start.click("(808) 555-0202")
        callConnectsAndEnds("8085550202")

        start.click("Delete")
        start.waitUntil { book.rows.none { it[0] == 12L } }
    }
}
