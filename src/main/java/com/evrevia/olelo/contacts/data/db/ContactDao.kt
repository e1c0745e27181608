/*
 * Room data access for contacts and their phone numbers. Queries return contacts together with
 * their numbers, while inserts, deletes and the favorite flag change the contacts and user_numbers
 * tables.
 */
package com.evrevia.olelo.contacts.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.evrevia.olelo.contacts.data.UserContactSource
import o.ContactEntity
import o.ContactWithNumbers
import o.UserNumberEntity
import o.gv3

@Dao
interface ContactDao {
    /**
     * Favorites sort first, then by name.
     */
    @Transaction
    @Query("SELECT * FROM contacts ORDER BY favorite DESC, display_name ASC")
    fun observeContacts(): gv3<List<ContactWithNumbers>>

    @Transaction
    @Query("SELECT * FROM contacts WHERE contacts.id = :contactId")
    suspend fun getContactWithNumbers(contactId: Long): List<ContactWithNumbers>

    /**
     * Matches on normalized_number, so callers must pass numbers in that same normalized form.
     * DISTINCT keeps a contact with several matching numbers from appearing more than once.
     */
    @Transaction
    @Query("SELECT DISTINCT c.* FROM contacts AS c INNER JOIN user_numbers AS n ON c.id = n.contact_id WHERE n.normalized_number IN (:phoneNumbers)")
    suspend fun findContactsByPhoneNumbers(phoneNumbers: List<String>): List<ContactWithNumbers>

    /**
     * IGNORE leaves an existing row with the same key unchanged instead of updating it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertContacts(contacts: List<ContactEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertUserNumbers(numbers: List<UserNumberEntity>)

    @Transaction
    suspend fun insertContactsWithNumbers(contacts: List<ContactEntity>, allNumbers: List<UserNumberEntity>) {
        // Contacts go in before their numbers, and both inserts run in one transaction, so a
        // failure rolls back both.
        insertContacts(contacts)
        insertUserNumbers(allNumbers)
    }

    @Query("UPDATE contacts SET favorite = :favoriteStatus WHERE id = :contactId")
    suspend fun updateFavoriteStatus(contactId: Long, favoriteStatus: Boolean)

    @Query("DELETE FROM contacts WHERE id IN (:contactIds)")
    suspend fun deleteContacts(contactIds: List<Long>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addUserContacts(source: UserContactSource)
}
