/*
 * Tests the database's DAOs on an in-memory Room instance, so each test starts empty and nothing
 * carries over between tests. The first test follows call logs through insert, upsert, missed-call
 * counts, rating, caption replacement, deletion and trimming to a limit. The second covers
 * contacts with their numbers, favourites, blocked numbers and how they link to call logs and
 * contacts, and spam overrides. Flow queries are read with first(), and later emissions are
 * awaited with first { … } under a five-second timeout.
 */
package com.evrevia.olelo.captions.data.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.evrevia.olelo.callhistory.domain.AppCallReason
import com.evrevia.olelo.contacts.data.UserContactSource
import common.CallCaptionEntity
import common.CallLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import o.BlockedNumberEntity
import o.ContactEntity
import o.UserNumberEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CaptionCallDatabaseTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own database, which close
     * shuts after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), CaptionCallDatabase::class.java).build()

    @After
    fun close() = db.close()

    /**
     * Only the id, the callee's number and the start time vary between call logs; direction is 0
     * throughout.
     */
    private fun call(id: String, to: String, start: Long) =
        CallLog(callId = id, fromSipUri = "sip:me@sip.test", toSipUri = "sip:$to@sip.test", direction = 0, startTsMillis = start)

    @Test
    fun callLogsAndCaptions() = runBlocking {
        val dao = db.getCallLogDao()
        // The flow is created before any insert, so its first value is the empty list.
        val recent = dao.observeRecentCallLogs(10)
        assertEquals(emptyList<CallLog>(), recent.first())
        dao.upsert(call("a", "+15551230001", 1_000))
        // Upserting the same id replaces the row, so log a keeps one row, now ended at 5000 and
        // marked not answered.
        dao.upsert(call("a", "+15551230001", 1_000).copy(endTsMillis = 5_000, reason = AppCallReason.NOT_ANSWERED.code))
        dao.upsert(call("b", "+15551230002", 2_000).copy(endTsMillis = 6_000))
        // The newest start comes first: b (2000) before a (1000). The wait lasts until both rows
        // are emitted.
        assertEquals(listOf("b", "a"), withTimeout(5_000) { recent.first { it.size == 2 } }.map { it.callId })
        assertEquals(5_000L, dao.getCallLogById("a")?.endTsMillis)
        // a, the only not-answered call, started at 1000. The count includes it after 500 but not
        // after 1000.
        assertEquals(1, dao.getMissedCallsCountAfterTs(tsMillis = 500))
        assertEquals(0, dao.getMissedCallsCountAfterTs(tsMillis = 1_000))

        assertEquals(1, dao.update(callId = "b", userRating = 5))
        // a has no rating and b has 5. The average being 5.0 shows that unrated calls are left
        // out.
        assertEquals(5.0, withContext(Dispatchers.IO) { dao.getAverageUserRating() }, 0.0)
        assertEquals("b", dao.getLatestCallLog()?.callId)

        val captions = db.getCallCaptionDao()
        val caption = CallCaptionEntity(callId = "a", timestampMillis = 1, durationSeconds = 2, type = 1, value = "hello", channel = 0, turnId = 1, tseq = 1)
        // Replacing by call id removes the call's earlier rows, so after the second call only
        // "again" remains.
        captions.replaceItemsWithCallId("a", listOf(caption, caption.copy(value = "there")))
        captions.replaceItemsWithCallId("a", listOf(caption.copy(value = "again")))
        assertEquals(listOf("again"), captions.getByCallId("a").map { it.value })

        dao.deleteCallLogsByIds(listOf("a"))
        assertNull(dao.getCallLogById("a"))
        // Deleting a call log also leaves no captions for that call.
        assertEquals(emptyList<CallCaptionEntity>(), captions.getByCallId("a"))
        dao.upsert(call("c", "+15551230003", 3_000))
        // With a limit of 1, only the newest call is kept: c (3000) stays and b (2000) goes.
        dao.runLimitCleanup(1)
        assertEquals(listOf("c"), dao.getRecentCallLogs(10).map { it.callId })
    }

    @Test
    fun contactsBlockedNumbersAndSpamOverrides() = runBlocking {
        val contacts = db.getContactDao()
        val blocked = db.getBlockedNumberDao()
        fun contact(id: Long, name: String, source: UserContactSource) =
            ContactEntity(id = id, displayName = name, favoriteFlag = false, favoriteFlagEditable = false, source = source)
        // Contact 1 gets two numbers and contact 2 gets one.
        contacts.insertContactsWithNumbers(
            listOf(contact(1, "Bea", UserContactSource.DEVICE), contact(2, "Al", UserContactSource.APP)),
            listOf(UserNumberEntity("555-123-0001", 1, "2", "+15551230001"), UserNumberEntity("555-123-0009", 1, "1", "+15551230009"),
                UserNumberEntity("555-000", 2, null, "555000")),
        )
        val all = contacts.observeContacts()
        // One row per number, sorted by name, so the list is Al, Bea, Bea.
        assertEquals(listOf("Al", "Bea", "Bea"), all.first().map { it.displayName })
        contacts.updateFavoriteStatus(1, true)
        // After contact 1 becomes a favourite, its two rows sort first.
        assertEquals(listOf(1L, 1L, 2L), withTimeout(5_000) { all.first { it.first().isFavorite } }.map { it.contactId })

        blocked.insertWithDuplicateCheck(BlockedNumberEntity(startTsMillis = 100, number = "+15551230001"))
        // The same number is inserted again without a start time and is refused as a duplicate,
        // leaving one row.
        blocked.insertWithDuplicateCheck(BlockedNumberEntity(number = "+15551230001"))
        assertEquals(1, blocked.getAll().size)
        val rows = contacts.findContactsByPhoneNumbers(listOf("+15551230001"))
        // Asking for one number returns both of contact 1's numbers. Sorted by number, the blocked
        // one comes first.
        assertEquals(listOf(true, false), rows.sortedBy { it.phoneNumber }.map { it.isBlocked })
        assertTrue(blocked.isBlockedSince("+15551230001", 150))
        // Ending the block at 200 changes one row and makes the number no longer blocked now.
        assertEquals(1, blocked.updatedEndTsMillis("+15551230001", 200))
        assertFalse(blocked.isBlocked("+15551230001"))
        // The block covered 100 to 200, so a check at 150 still finds it, while a check at 250
        // does not.
        assertTrue(blocked.isBlockedSince("+15551230001", 150))
        assertFalse(blocked.isBlockedSince("+15551230001", 250))

        val calls = db.getCallLogDao()
        calls.insertCallLog(call("c", "+15551230009", 10))
        calls.insertCallLog(call("d", "+15559999999", 20))
        // Call logs are tied to a contact through the callee's number: c's number belongs to
        // contact 1, and d's number matches no contact.
        assertEquals(listOf("c"), calls.getCallLogsByContactId(1).map { it.callId })

        // Removing the device source takes contact 1 and its numbers.
        contacts.deleteContactsBySource(UserContactSource.DEVICE)
        assertEquals(emptyList<Any>(), contacts.getContactWithNumbers(1))
        contacts.deleteContacts(listOf(2))
        assertEquals(emptyList<Any>(), withTimeout(5_000) { all.first { it.isEmpty() } })

        val spam = db.getSpamIndicatorOverrideDao()
        spam.upsert(SpamIndicatorOverride(startTsMillis = 100, number = "+15550001111", isSpam = false))
        assertTrue(spam.isOverridden("+15550001111"))
        // The new time, 300, is newer than 100, so one row is updated. 200 is older than 300, so
        // nothing changes.
        assertEquals(1, spam.updateTsMillisIfNewer("+15550001111", false, 300))
        assertEquals(0, spam.updateTsMillisIfNewer("+15550001111", false, 200))
    }
}
