package shared

import common.Contact
import common.ContactNumber
import o.ContactEntity
import o.PhoneNumberFormatter
import o.UserNumberEntity

/** The user_contacts row of a contact. */
fun Contact.toEntity(): ContactEntity = ContactEntity(
    id = id,
    displayName = displayName,
    orgName = organization,
    favoriteFlag = isFavorite.value,
    favoriteFlagEditable = isFavorite.isPendingAndroidChanges,
    lookupUri = lookupKey,
    thumbnailUri = thumbnailUri?.value?.toString(),
    thumbnailUriEditable = thumbnailUri?.isPendingAndroidChanges ?: false,
    pictureUri = photoUri?.value?.toString(),
    pictureUriEditable = photoUri?.isPendingAndroidChanges ?: false,
    source = source,
)

/**
 * The user_numbers row of a contact's number. Its normalized form is the one the blocked-numbers
 * registry stores, so the contact view can tell which numbers are blocked.
 */
fun ContactNumber.toEntity(contactId: Long): UserNumberEntity = UserNumberEntity(
    value = number,
    contactId = contactId,
    type = type,
    normalizedNumber = PhoneNumberFormatter().format(number),
)
