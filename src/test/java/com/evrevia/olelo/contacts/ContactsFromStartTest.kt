/*
 * Runs the app against AddressBook, an in-memory ContentProvider registered under
 * ContactsContract.AUTHORITY. The test checks that the app copies the device's contacts into its
 * database, lists and searches them, and deletes several at once through selection. contactsShown
 * sets up the provider and grants access. longClick and confirm find the node that holds a text
 * and walk up to the ancestor that can act on it. grantContacts is shared with other tests and
 * answers the contacts screen's permission request as granted.
 */
package com.evrevia.olelo.contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ContactsFromStartTest {
    @get:Rule
    val start = AppStart()

    /** The device's address book: phone rows by contact, and deletes of whole contacts by id. */
    class AddressBook : ContentProvider() {
        // Each row holds eight values in the order of the app's projection, starting with contact
        // id, name and number. MatrixCursor.addRow fails if the projection has a different column
        // count. Contact 12 has two rows.
        val rows = mutableListOf(
            arrayOf<Any?>(11L, "Ana Lima", "(808) 555-0201", "2", 0, "ana", null, null),
            arrayOf<Any?>(12L, "Ben Ito", "(808) 555-0202", "2", 1, "ben", null, null),
            arrayOf<Any?>(12L, "Ben Ito", "(808) 555-0212", "1", 1, "ben", null, null),
            arrayOf<Any?>(13L, "Cy Park", "(808) 555-0203", "2", 0, "cy", null, null),
        )

        override fun onCreate() = true
        // The uri, selection and sort are ignored, so every query returns every row.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { rows.forEach { addRow(it) } }
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
            // The selection args are taken as contact ids. The count is of distinct contacts, so
            // deleting 12 returns 1 even though two rows go.
            val ids = args.orEmpty().map { it.toLong() }
            return rows.filter { it[0] in ids }.map { it[0] }.distinct().size.also { rows.removeAll { row -> row[0] in ids } }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Set by contactsShown, and read later to see what deletes reached the provider.
     */
    private lateinit var book: AddressBook

    /** Signs in with the device's address book in place, opens the contacts and grants the access they ask for. */
    private fun contactsShown(): ActivityController<MainComposeActivity> {
        // The provider is registered before sign-in so the app reads these rows when access is
        // granted.
        book = Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        return start.signIn().also {
            start.grantContacts(it)
            start.waitUntil { start.texts().containsAll(listOf("Ana Lima", "Ben Ito")) }
        }
    }

    private fun longClick(text: String) {
        start.waitUntil { text in start.texts() }
        var node = Windows.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        // The long-press handler sits on an ancestor of the text node, so parents are walked up
        // until one has OnLongClick.
        while (node.config.getOrNull(SemanticsActions.OnLongClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnLongClick].action?.invoke()
        start.idle(100)
    }

    /** Clicks the dialog's button [text] (the dialog's window comes last). */
    private fun confirm(text: String) {
        // The last node with the text is taken, which is the dialog's button rather than the same
        // text on the screen behind it.
        var node = Windows.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnClick].action?.invoke()
        start.idle(100)
    }

    @Test
    fun deviceContactsAreMirroredListedSearchedAndSeveralDeleted() {
        contactsShown()
        val dao = CaptionCallDatabase.buildDatabase(start.app).getContactDao()
        // Contact 12's two provider rows become two rows in the database, in provider order.
        assertEquals(listOf("(808) 555-0202", "(808) 555-0212"), runBlocking { dao.getContactWithNumbers(12) }.map { it.phoneNumber })
        assertEquals(listOf("Cy Park"), runBlocking { dao.getContactWithNumbers(13) }.map { it.displayName })

        // The first node that accepts SetText is the search field. Typing "ben" filters the list.
        Windows.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString("ben"))
        start.waitUntil { "Ana Lima" !in start.texts() }
        // Only names with these endings are kept, which picks the contact names out of the
        // screen's texts.
        assertEquals(listOf("Ben Ito"), start.texts().filter { it.endsWith(" Ito") || it.endsWith(" Lima") || it.endsWith(" Park") })
        // Clearing the search brings back the full list.
        Windows.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(""))
        start.waitUntil { "Cy Park" in start.texts() }

        // The long click starts selection with the first contact. The plain click that follows
        // adds the second.
        longClick("Cy Park")
        start.click("Ben Ito")
        start.click("contacts delete button")
        // A second "Delete" text shows that the confirmation dialog is up next to the delete
        // button.
        start.waitUntil { start.texts().count { it == "Delete" } == 2 }
        confirm("Delete")
        // Only contact 11 is left in the provider.
        start.waitUntil { book.rows.map { it[0] } == listOf(11L) }
        start.waitUntil { "Ana Lima" in start.texts() && "Cy Park" !in start.texts() && "Ben Ito" !in start.texts() }
        // The deleted contacts' rows are gone from the app's database too.
        assertTrue(runBlocking { dao.getContactWithNumbers(12) + dao.getContactWithNumbers(13) }.isEmpty())
    }
}

/** Opens the contacts and grants the access they ask for, as the user would. */
internal fun AppStart.grantContacts(main: ActivityController<MainComposeActivity>) {
    navigateTo(main, "contacts")
    // Navigating to contacts makes the screen request the permission. The wait lasts until the
    // request is recorded.
    waitUntil { shadowOf(main.get()).lastRequestedPermission != null }
    val request = shadowOf(main.get()).lastRequestedPermission
    shadowOf(app).grantPermissions(*request.requestedPermissions)
    // The permission is granted in the shadow app first, then the result is delivered with every
    // entry 0, which is PERMISSION_GRANTED.
    main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
}
