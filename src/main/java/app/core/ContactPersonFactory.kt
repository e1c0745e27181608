/*
 * The notification Person of an address-book contact, for the older call notifications
 * (NotificationManagerHelper): the contact's name, as name and key, and its photo as icon.
 */
package app.core

import android.content.Context
import android.net.Uri
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat

object ContactPersonFactory {
    /** Null for a contact without a name, so the caller builds the Person from the call. */
    fun createPerson(contact: Contact, context: Context): Person? {
        val name = contact.displayName
        if (name.isNullOrEmpty()) return null
        val builder = Person.Builder().setName(name).setKey(name)
        contact.photoUri?.let { builder.setIcon(IconCompat.createWithContentUri(Uri.parse(it))) }
        return builder.build()
    }
}
