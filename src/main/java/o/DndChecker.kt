/*
 * Whether Do Not Disturb keeps a call from the given address from ringing: everything is silenced,
 * or only priority interruptions come through and the caller is not among the user's contacts.
 */
package o

import android.app.NotificationManager
import android.content.Context
import com.evrevia.olelo.contacts.data.ContactsService
import org.linphone.core.Address

object DndChecker {
    suspend fun isDndActive(context: Context, contactsService: ContactsService, address: Address?): Boolean {
        val filter = context.getSystemService(NotificationManager::class.java)?.currentInterruptionFilter
            ?: return false
        return when (filter) {
            NotificationManager.INTERRUPTION_FILTER_NONE, NotificationManager.INTERRUPTION_FILTER_ALARMS -> true
            NotificationManager.INTERRUPTION_FILTER_PRIORITY ->
                address?.username?.let { contactsService.getContactByNumber(it) } == null
            else -> false
        }
    }
}
