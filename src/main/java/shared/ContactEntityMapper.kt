package shared

import android.telephony.PhoneNumberUtils
import common.Contact
import common.ContactNumber
import o.ContactEntity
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

/** The user_numbers row of a contact's number; lookups match on its normalized form. */
fun ContactNumber.toEntity(contactId: Long): UserNumberEntity = UserNumberEntity(
    value = number,
    contactId = contactId,
    type = type,
    normalizedNumber = PhoneNumberUtils.normalizeNumber(number),
)
