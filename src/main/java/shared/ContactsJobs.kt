/*
 * Reads, deletes and stars contacts in the device's address book through the ContentResolver, and
 * builds the app's own built-in contacts. LoadContactsJob queries the phone-number table and folds
 * its rows into one Contact per contact id. DeleteContactsJob and UpdateFavoriteContactJob write
 * to the contacts table by id and report what the provider changed. DefaultContactsProvider gives
 * its contact a negative id, so it cannot share an id with a device contact. Each class reads
 * through the application context that Hilt injects.
 */
package shared

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.evrevia.olelo.R
import com.evrevia.olelo.contacts.data.UserContactSource
import common.Contact
import common.ContactNumber
import common.FlaggedValue
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Reads the device's address book: every contact that has a phone number, with its numbers. */
class LoadContactsJob @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * Contacts come out in the order their first row appears, because the LinkedHashMap keeps
     * insertion order; each contact's numbers keep the order of their rows.
     */
    fun load(): List<Contact> {
        // Without READ_CONTACTS the result is an empty list, the same as an address book with no
        // numbers, and nothing is thrown.
        if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return emptyList()
        // The getLong, getString and getInt calls below read columns by position in this array: 0
        // id, 1 name, 2 number, 3 type, 4 starred, 5 lookup key, 6 photo, 7 thumbnail. Reordering
        // it means changing those indexes.
        val projection = arrayOf(
            Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.STARRED,
            Phone.LOOKUP_KEY, Phone.PHOTO_URI, Phone.PHOTO_THUMBNAIL_URI,
        )
        val contacts = LinkedHashMap<Long, Contact>()
        // A null cursor skips the loop and gives an empty list. use closes the cursor even if a
        // row throws. No sort order is given, so rows come in the provider's default order.
        context.contentResolver.query(Phone.CONTENT_URI, projection, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                // A row without a number is skipped, and a contact whose rows all lack one is left
                // out.
                val number = cursor.getString(2) ?: continue
                // TYPE is read with getString, so the number carries the text form of the type
                // code, not a label.
                val phone = ContactNumber(number, cursor.getString(3))
                val known = contacts[id]
                // For rows (7, "555-1") and (7, "555-2"), the first row builds a Contact with
                // ["555-1"] and the second copies it with ["555-1", "555-2"]. Name, lookup key,
                // star and photos come only from the first row; the name falls back to the number.
                // Organization and avatar are always null, and every flag is false.
                contacts[id] = known?.copy(phoneNumbers = known.phoneNumbers + phone) ?: Contact(
                    id = id,
                    phoneNumbers = listOf(phone),
                    displayName = cursor.getString(1) ?: number,
                    lookupKey = cursor.getString(5),
                    organization = null,
                    isFavorite = FlaggedValue(cursor.getInt(4) == 1, false),
                    photoUri = cursor.getString(6)?.let { FlaggedValue(Uri.parse(it), false) },
                    thumbnailUri = cursor.getString(7)?.let { FlaggedValue(Uri.parse(it), false) },
                    avatarUri = null,
                    source = UserContactSource.DEVICE,
                )
            }
        }
        return contacts.values.toList()
    }
}

/** Deletes contacts from the device's address book. */
class DeleteContactsJob @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * Returns the number of rows the provider deleted.
     */
    fun delete(contactIds: List<Long>): Int {
        // An empty list returns 0 before any query, which also avoids building an empty "IN ()"
        // clause.
        if (contactIds.isEmpty()) return 0
        // One placeholder per id, so [3, 9] gives "?,?", and the ids are bound as string
        // arguments.
        val placeholders = contactIds.joinToString(",") { "?" }
        return context.contentResolver.delete(
            ContactsContract.Contacts.CONTENT_URI,
            "${ContactsContract.Contacts._ID} IN ($placeholders)",
            contactIds.map { it.toString() }.toTypedArray(),
        )
    }
}

/** Stars or unstars a contact in the device's address book; true when the contact was changed. */
class UpdateFavoriteContactJob @Inject constructor(@ApplicationContext private val context: Context) {
    fun update(contactId: Long, favorite: Boolean): Boolean {
        val values = ContentValues().apply { put(ContactsContract.Contacts.STARRED, if (favorite) 1 else 0) }
        // True when at least one row was updated, so an unknown id gives false.
        return context.contentResolver.update(
            ContactsContract.Contacts.CONTENT_URI,
            values,
            "${ContactsContract.Contacts._ID} = ?",
            arrayOf(contactId.toString()),
        ) > 0
    }
}

/** The app's own contacts that every user has: customer support. */
class DefaultContactsProvider @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * Builds a new list on each call from string resources, so the number and name follow the
     * current locale. The contact is starred, has APP as its source, and its flags are false.
     */
    fun defaults(): List<Contact> = listOf(
        Contact(
            id = SUPPORT_CONTACT_ID,
            phoneNumbers = listOf(ContactNumber(context.getString(R.string.customer_support_number), null)),
            displayName = context.getString(R.string.ccm_support_display_name),
            lookupKey = null,
            organization = null,
            isFavorite = FlaggedValue(true, false),
            photoUri = null,
            thumbnailUri = null,
            avatarUri = null,
            source = UserContactSource.APP,
        ),
    )

    companion object {
        /** Device contact ids are positive, so the app's own contacts take negative ones. */
        const val SUPPORT_CONTACT_ID = -1L
    }
}
