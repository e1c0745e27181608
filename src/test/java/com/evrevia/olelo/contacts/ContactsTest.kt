package com.evrevia.olelo.contacts

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.contacts.ui.list.ContactsScreenViewModel
import common.ScreenSharedState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContactsTest {
    private val f = HistoryFixture()

    /** The device's address book: phone rows by contact, and deletes of whole contacts by id. */
    class AddressBook : ContentProvider() {
        val rows = mutableListOf(
            arrayOf<Any?>(11L, "Ana Lima", "(808) 555-0201", "2", 0, "ana", null, null),
            arrayOf<Any?>(12L, "Ben Ito", "(808) 555-0202", "2", 1, "ben", null, null),
            arrayOf<Any?>(12L, "Ben Ito", "(808) 555-0212", "1", 1, "ben", null, null),
            arrayOf<Any?>(13L, "Cy Park", "(808) 555-0203", "2", 0, "cy", null, null),
        )

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { rows.forEach { addRow(it) } }
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
            val ids = args.orEmpty().map { it.toLong() }
            return rows.filter { it[0] in ids }.map { it[0] }.distinct().size.also { rows.removeAll { row -> row[0] in ids } }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun deviceContactsAreMirroredSearchableAndDeleted() {
        val book = Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(f.context as android.app.Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        val vm = ContactsScreenViewModel(f.context, f.contactsService, ScreenSharedState())
        CoroutineScope(Dispatchers.Default).launch { vm.uiState.collect {} }

        vm.refresh()
        f.waitUntil { vm.uiState.value.items.size == 4 }
        assertEquals(listOf("Ben Ito", "Customer Support", "Ana Lima", "Cy Park"), vm.uiState.value.items.map { it.name })
        val ben = runBlocking { f.contactsService.getContactByNumber("808-555-0212") }!!
        assertEquals(listOf("(808) 555-0202", "(808) 555-0212"), ben.phoneNumbers.map { it.number })

        vm.toggleSelection(11, true)
        vm.toggleSelection(13, true)
        vm.toggleSelection(-1, true)
        vm.onDeleteItems(vm.uiState.value.selectedIds.toList())
        f.waitUntil { vm.uiState.value.items.size == 2 }
        assertEquals(listOf("Ben Ito", "Customer Support"), vm.uiState.value.items.map { it.name })
        assertEquals(listOf(12L, 12L), book.rows.map { it[0] })
    }
}
