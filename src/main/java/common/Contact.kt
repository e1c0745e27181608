package common

import android.net.Uri
import com.evrevia.olelo.contacts.data.UserContactSource

/**
 * A contact as the app shows it: the device's address book entry (or one of the app's own
 * defaults) with its numbers. Each FlaggedValue tells whether the value still has to be written
 * back to the device's contact.
 */
data class Contact(
    val id: Long,
    val phoneNumbers: List<ContactNumber>,
    val displayName: String,
    val lookupKey: String?,
    val organization: String?,
    val isFavorite: FlaggedValue<Boolean>,
    val photoUri: FlaggedValue<Uri>?,
    val thumbnailUri: FlaggedValue<Uri>?,
    val avatarUri: FlaggedValue<Uri>?,
    val source: UserContactSource,
)

/** A phone number of a contact; type is the address book's phone type, isBlocked its block. */
data class ContactNumber(
    val number: String,
    val type: String?,
    val isBlocked: Boolean = false,
)

/** Told of every new list of contacts. */
interface ContactsUpdateListener {
    fun onContactsUpdated(contacts: List<Contact>)
}
