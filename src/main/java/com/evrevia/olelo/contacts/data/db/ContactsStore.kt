/*
 * Keeps a local contact table in step with the device and turns its flat rows into Contact
 * objects. Every read (by id, by phone number, or as a live Flow) goes through contactDao and then
 * buildContacts, which merges the one-row-per-phone-number results into single contacts.
 * loadContacts loads contacts with loadContactsJob, swaps out the stored DEVICE-source rows,
 * then inserts the default contacts marked as favorites. Deletes and favorite changes touch both
 * the DAO and a job, in a fixed order in each method.
 */
package com.evrevia.olelo.contacts.data.db

import android.content.Context
import android.net.Uri
import android.telephony.PhoneNumberUtils
import com.evrevia.olelo.R
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.contacts.data.UserContactSource
import common.Clearable
import common.Contact
import shared.ContactRow
import shared.DefaultContactsProvider
import shared.DeleteContactsJob
import common.FlaggedValue
import shared.LoadContactsJob
import app.core.Logger
import common.ContactNumber as PhoneNumber
import shared.UpdateFavoriteContactJob
import shared.toEntity
import o.PhoneNumberFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ContactsStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: CaptionCallDatabase,
    private val updateFavoriteContactJob: UpdateFavoriteContactJob,
    private val loadContactsJob: LoadContactsJob,
    private val deleteContactsJob: DeleteContactsJob,
    private val defaultContactsProvider: DefaultContactsProvider,
) : Clearable {
    /**
     * Fetched from the database only on first use, so building the store does not touch the DAO.
     */
    private val contactDao: ContactDao by lazy { database.getContactDao() }

    suspend fun deleteContacts(contactIds: List<Long>) {
        contactDao.deleteContacts(contactIds)
        // Local rows are deleted before the job runs, so if the job throws, the local deletion has
        // already happened.
        deleteContactsJob.delete(contactIds)
    }

    suspend fun getContactById(id: Long): Contact? {
        val rows = contactDao.getContactWithNumbers(id)
        // All rows for the id fold into one contact; no rows gives null.
        return buildContacts(rows).firstOrNull()
    }

    suspend fun getContactByNumber(phoneNumber: String): Contact? {
        // Trace for "(555) 123-4567": digitsOnly and noSeparators are both "5551234567". The set
        // then also gets "+5551234567", "15551234567" and "+15551234567", and keeps each spelling
        // once.
        val variants = phoneNumberVariants(phoneNumber).toList()
        val rows = contactDao.findContactsByPhoneNumbers(variants)
        return buildContacts(rows).firstOrNull()
    }

    // Collects the different spellings under which the same number may have been stored.
    private fun phoneNumberVariants(phoneNumber: String): Set<String> = buildSet {
        val digitsOnly = buildString {
            phoneNumber.forEach { char ->
                if (char.isDigit()) {
                    append(char)
                }
            }
        }
        val normalized = PhoneNumberUtils.normalizeNumber(phoneNumber).trim()
        val noSeparators = phoneNumber.replace(Regex("[\\s\\-().]"), "")

        addNonBlank(phoneNumber)
        addNonBlank(normalized)
        addNonBlank(digitsOnly)
        addNonBlank(noSeparators)
        addNonBlank(PhoneNumberFormatter().format(phoneNumber))

        // A normalized number with a leading plus is also tried without the plus and with "00" in
        // its place.
        if (normalized.startsWith("+")) {
            val withoutPlus = normalized.removePrefix("+")
            addNonBlank(withoutPlus)
            addNonBlank("00$withoutPlus")
        }

        addNonBlank("+$digitsOnly")
        // Digit strings that already start with 1 get no second 1. For example, "15551234567" adds
        // only "+15551234567" here.
        if (!digitsOnly.startsWith("1")) {
            addNonBlank("1$digitsOnly")
            addNonBlank("+1$digitsOnly")
        }
    }

    fun observeContacts(): Flow<List<Contact>> = contactDao.observeContacts().map(::buildContacts)

    /**
     * groupBy keeps the order in which each contactId first appears. Contact-level fields come
     * from the first row of a group, and every row adds one PhoneNumber.
     */
    private fun buildContacts(rows: List<ContactRow>): List<Contact> = rows.groupBy { it.contactId }
        .map { (_, groupedRows) ->
            val first = groupedRows.first()
            val phoneNumbers = groupedRows.map { row ->
                PhoneNumber(
                    number = row.phoneNumber,
                    type = row.phoneType,
                    isBlocked = row.isBlocked,
                )
            }

            // Pairs the favorite value with the row's isPrimary flag.
            val favoriteFlag = FlaggedValue(first.isFavorite, first.isPrimary)

            Contact(
                id = first.contactId,
                phoneNumbers = phoneNumbers,
                displayName = first.displayName,
                lookupKey = first.lookupKey,
                organization = first.organization,
                isFavorite = favoriteFlag,
                photoUri = first.photoUri?.let { uri -> FlaggedValue(Uri.parse(uri), first.photoFlag) },
                thumbnailUri = first.thumbnailUri?.let { uri -> FlaggedValue(Uri.parse(uri), first.thumbnailFlag) },
                avatarUri = resolveAvatarUri(first),
                source = first.source,
            )
        }

    /**
     * APP-source contacts whose display name equals the support string get a URI pointing at a
     * bundled drawable. All other contacts use the stored avatarUri, or null when it is absent.
     */
    private fun resolveAvatarUri(row: ContactRow): FlaggedValue<Uri>? {
        val effectiveUri = if (row.source == UserContactSource.APP) {
            if (row.displayName == context.getString(R.string.ccm_support_display_name)) {
                "android.resource://${context.packageName}/${R.drawable.ic_round_support_agent_24}"
            } else {
                row.avatarUri
            }
        } else {
            row.avatarUri
        }
        return effectiveUri?.let { FlaggedValue(Uri.parse(it), row.avatarFlag) }
    }

    suspend fun loadContacts() {
        Logger.i("[contacts] contacts re-fetch needed. fetching.")

        val loaded = loadContactsJob.load()
        Logger.i("[contacts] fetched ${loaded.size} contacts")

        // Defaults are always stored as favorites, with both parts of the flag set to true.
        val defaults = defaultContactsProvider.defaults().map { contact ->
            contact.copy(isFavorite = FlaggedValue(true, true))
        }

        // Defaults are written after the DEVICE-source delete, so that delete cannot remove them
        // during this call.
        replaceContacts(loaded)
        saveContacts(defaults)
    }

    private suspend fun replaceContacts(contacts: List<Contact>) {
        val entities = contacts.map { contact -> contact.toEntity() }
        val phoneNumbers = contacts.flatMap { contact ->
            contact.phoneNumbers.map { number -> number.toEntity(contact.id) }
        }
        // Only DEVICE-source rows are cleared first, so other sources survive a refresh.
        contactDao.deleteContactsBySource(UserContactSource.DEVICE)
        contactDao.insertContactsWithNumbers(entities, phoneNumbers)
    }

    private suspend fun saveContacts(contacts: List<Contact>) {
        val entities = contacts.map { contact -> contact.toEntity() }
        val phoneNumbers = contacts.flatMap { contact ->
            contact.phoneNumbers.map { number -> number.toEntity(contact.id) }
        }
        // Unlike replaceContacts, nothing is deleted first. What happens to existing ids depends
        // on the DAO's insert.
        contactDao.insertContactsWithNumbers(entities, phoneNumbers)
    }

    suspend fun updateFavoriteStatus(id: Long, newFavoriteStatus: Boolean) {
        // The job's result is only logged. The local favorite flag below is written either way.
        if (updateFavoriteContactJob.update(id, newFavoriteStatus)) {
            Logger.i("[contacts] contact [$id] favorite status is now: $newFavoriteStatus")
        } else {
            Logger.w("[contacts] contact [$id] favorite status could not be updated to: $newFavoriteStatus")
        }

        contactDao.updateFavoriteStatus(id, newFavoriteStatus)
    }

    companion object {
        /**
         * Trims before adding, so " 555" and "555" collapse into one entry, and blank strings are
         * dropped.
         */
        private fun MutableSet<String>.addNonBlank(value: String) {
            val normalized = value.trim()
            if (normalized.isNotEmpty()) add(normalized)
        }
    }
}
