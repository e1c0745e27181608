/*
 * The contact found for a call's address, as the notifications show it: name and photo.
 */
package o

import android.content.Context
import android.net.Uri
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.evrevia.olelo.contacts.data.ContactsService
import org.linphone.core.Address

class Friend(val name: String, val photoUri: Uri?)

/**
 * The contact as a notification Person, keyed by its name; null when the name is empty.
 */
fun Friend.buildPerson(context: Context): Person? {
    if (name.isEmpty()) return null
    val builder = Person.Builder().setName(name).setKey(name)
    photoUri?.let { builder.setIcon(IconCompat.createWithContentUri(it)) }
    return builder.build()
}

/**
 * The contact whose number is the address's user part, or null.
 */
suspend fun ContactsService.searchContactFromAddress(address: Address?): Friend? {
    val number = address?.username ?: return null
    val contact = getContactByNumber(number) ?: return null
    return Friend(contact.displayName, getContactPhotoUriByNumber(number, true))
}
