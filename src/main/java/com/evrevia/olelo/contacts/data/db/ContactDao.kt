/*
 * Room data access for contacts and their phone numbers. Queries return contacts together with
 * their numbers, while inserts, deletes and the favorite flag change the user_contacts and user_numbers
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
import shared.ContactRow as ContactWithNumbers
import o.UserNumberEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactDao {
    /**
     * Favorites sort first, then by name.
     */
    @Transaction
    @Query("SELECT * FROM contact_with_number_view ORDER BY favorite_flag DESC, display_name ASC")
    fun observeContacts(): Flow<List<ContactWithNumbers>>

    @Transaction
    @Query("SELECT * FROM contact_with_number_view WHERE contact_id = :contactId")
    suspend fun getContactWithNumbers(contactId: Long): List<ContactWithNumbers>

    /**
     * Matches on normalized_number, so callers must pass numbers in that same normalized form.
     * DISTINCT keeps a contact with several matching numbers from appearing more than once.
     */
    @Transaction
    @Query("SELECT DISTINCT c.* FROM contact_with_number_view AS c INNER JOIN user_numbers AS n ON c.contact_id = n.contact_id WHERE n.normalized_number IN (:phoneNumbers)")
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

    @Query("UPDATE user_contacts SET favorite_flag = :favoriteStatus WHERE id = :contactId")
    suspend fun updateFavoriteStatus(contactId: Long, favoriteStatus: Boolean)

    @Query("DELETE FROM user_contacts WHERE id IN (:contactIds)")
    suspend fun deleteContacts(contactIds: List<Long>)

    @Query("DELETE FROM user_contacts WHERE source = :source")
    suspend fun deleteContactsBySource(source: UserContactSource)
}
