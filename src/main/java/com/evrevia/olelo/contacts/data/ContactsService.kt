/*
 * Provides contact lookups, photo URIs, favourite updates, deletion, and blocking or unblocking of
 * callers by combining a contacts store with a blocked-callers registry. Store writes and reloads
 * run on a dispatcher limited to one task at a time, so they never overlap. Listeners registered
 * by tag receive every emission of the store's contact flow. A single collecting coroutine serves
 * all of them: the first listener added starts it and removing the last one cancels it. Block and
 * unblock calls resolve a number or id to the contact's stored numbers before touching the
 * registry.
 */
package com.evrevia.olelo.contacts.data

import android.net.Uri
import com.evrevia.olelo.block.BlockedCallersRegistry
import com.evrevia.olelo.contacts.data.db.ContactsStore
import common.Clearable
import common.Contact
import common.ContactsUpdateListener
import app.core.Logger
import o.PhoneNumberFormatter
import java.lang.ref.WeakReference
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ContactsService @Inject constructor(
    private val phoneNumberFormatter: PhoneNumberFormatter,
    private val blockedCallersRegistry: BlockedCallersRegistry,
    private val contactsStore: ContactsStore,
) : Clearable {
    companion object

    // Single-threaded context so store operations run one at a time
    private val ioContext = Dispatchers.IO.limitedParallelism(1)
    /**
     * SupervisorJob keeps one failing listener coroutine from cancelling the collector or other
     * notifications.
     */
    private val scope = CoroutineScope(
        Dispatchers.Main +
            SupervisorJob(),
    )
    /**
     * Weak references mean registration does not keep a listener alive; adding again under the
     * same tag replaces the earlier entry.
     */
    private var listeners = ConcurrentHashMap<String, WeakReference<ContactsUpdateListener>>()
    /**
     * MIN marks "never fetched"; refreshContacts only logs the gap since this time and does not
     * skip the reload.
     */
    private var lastFetchTime: LocalDateTime = LocalDateTime.MIN

    private val contactsFlow: Flow<List<Contact>> = contactsStore.observeContacts()
    private var listenerJob: Job? = null

    val contacts: Flow<List<Contact>>
        get() = contactsFlow

    /**
     * Resets only the fetch time, so the next refresh logs as if no fetch had happened; listeners
     * and the collection job are left as they are.
     */
    override fun clear() {
        lastFetchTime = LocalDateTime.MIN
    }

    fun addListener(tag: String, listener: ContactsUpdateListener) {
        // Emptiness is checked before inserting, so only the first listener starts collection and
        // later ones share that job.
        val isEmpty = listeners.isEmpty()

        listeners[tag] = WeakReference(listener)

        if (isEmpty) {
            listenerJob = scope.launch {
                contactsFlow.collect { updatedContacts ->
                    notifyListenersOnContactsUpdated(updatedContacts)
                }
            }
        }
    }

    /**
     * Blocks a contact by number.
     *
     * If the input number is different than the number found in the contact store,
     * then we block ONLY the input number.
     **/
    suspend fun blockByNumber(number: String) {
        val contact = contactsStore.getContactByNumber(number)
        val phoneNumbers = contact?.phoneNumbers

        // With no contact, or a contact without numbers, the raw input is added to the registry as
        // given.
        if (phoneNumbers == null) {
            blockedCallersRegistry.add(number)
            return
        }

        // When no stored number matches the input, the input number itself is blocked.
        if (phoneNumbers.none { phoneNumberFormatter.isSameNumber(it.number, number) }) {
            blockedCallersRegistry.add(number)
            return
        }

        // Only stored numbers that the formatter treats as the same as the input and that are not
        // already blocked are added. For example, a contact holding two numbers where one matches
        // gets just that one added.
        phoneNumbers
            .filter { phoneNumber ->
                !phoneNumber.isBlocked &&
                    phoneNumberFormatter.isSameNumber(phoneNumber.number, number)
            }
            .forEach { phoneNumber ->
                blockedCallersRegistry.add(phoneNumber.number)
            }
    }

    suspend fun blockContactById(contactId: Long) {
        // A missing contact or a null number list makes this a silent no-op.
        val contact = contactsStore.getContactById(contactId) ?: return
        val phoneNumbers = contact.phoneNumbers ?: return

        for (number in phoneNumbers) {
            if (number.isBlocked) {
                continue
            }

            blockedCallersRegistry.add(number.number)
        }
    }

    suspend fun delete(contactIds: List<Long>) {
        // Runs on the single-slot context so deletion never interleaves with a reload or a
        // favourite update.
        withContext(ioContext) {
            contactsStore.deleteContacts(contactIds)
        }
    }

    suspend fun getContactById(
        id: Long,
        forcedRefresh: Boolean,
    ): Contact? {
        // Reloading first means the lookup below sees the refreshed store.
        if (forcedRefresh) {
            this.refreshContacts()
        }

        return contactsStore.getContactById(id)
    }

    suspend fun getContactPhotoUriByNumber(
        number: String,
        useThumbnail: Boolean,
    ): Uri? {
        val contact = getContactByNumber(number)

        // Thumbnail mode never falls back to the full photo; the other mode prefers the photo and
        // falls back to the thumbnail.
        if (useThumbnail) {
            return contact?.thumbnailUri?.value
        }

        val photoUriFromPhoto = contact?.photoUri?.value
        if (photoUriFromPhoto != null) {
            return photoUriFromPhoto
        }

        val photoUriFromThumbnail = contact?.thumbnailUri?.value
        if (photoUriFromThumbnail != null) {
            return photoUriFromThumbnail
        }

        return null
    }

    suspend fun getContactByNumber(number: String): Contact? {
        // An empty number returns null without querying the store.
        if (number.isEmpty()) {
            return null
        }

        return contactsStore.getContactByNumber(number)
    }

    suspend fun isNumberBlocked(number: String): Boolean {
        return blockedCallersRegistry.isBlocked(number)
    }

    private fun notifyListenersOnContactsUpdated(updatedContacts: List<Contact>) {
        for (listenerRef in listeners.values) {
            val listener = listenerRef.get()
            // Cleared references are skipped but stay in the map until their tag is removed.
            if (listener == null) {
                continue
            }

            // Each listener gets its own coroutine on the main scope, so one slow listener does
            // not delay the others.
            scope.launch {
                Logger.i("[contacts] notifying listener [$listener] that contacts were updated")
                listener.onContactsUpdated(updatedContacts)
            }
        }
    }

    suspend fun refreshContacts() {
        withContext(ioContext) {
            val elapsedTime = Duration.between(lastFetchTime, LocalDateTime.now()).seconds
            Logger.i("[contacts] last fetch was $elapsedTime seconds ago")

            contactsStore.loadContacts()

            // Set only after a load completes, so a failed load leaves the previous time in place.
            lastFetchTime = LocalDateTime.now()
        }
    }

    fun removeListener(tag: String) {
        listeners.remove(tag)

        // Cancels collection once the last tag is gone; a later addListener starts a new job.
        if (listeners.isEmpty()) {
            listenerJob?.cancel()
        }
    }

    suspend fun unblockByNumber(number: String) {
        val contact = contactsStore.getContactByNumber(number)
        val phoneNumbers = contact?.phoneNumbers

        if (phoneNumbers == null) {
            blockedCallersRegistry.remove(number)

            return
        }

        // When no stored number matches the input, the input number itself is unblocked.
        if (phoneNumbers.none { phoneNumberFormatter.isSameNumber(it.number, number) }) {
            blockedCallersRegistry.remove(number)
            return
        }

        // Mirrors blockByNumber: only numbers that are already blocked and match the input are
        // removed.
        phoneNumbers
            .filter { phoneNumber ->
                phoneNumber.isBlocked &&
                    phoneNumberFormatter.isSameNumber(phoneNumber.number, number)
            }
            .forEach { phoneNumber ->
                blockedCallersRegistry.remove(phoneNumber.number)
            }
    }

    suspend fun unblockContactById(contactId: Long) {
        val contact = contactsStore.getContactById(contactId) ?: return
        val phoneNumbers = contact.phoneNumbers ?: return

        // Removes only the contact's numbers that are currently blocked.
        for (number in phoneNumbers) {
            if (!number.isBlocked) {
                continue
            }

            blockedCallersRegistry.remove(number.number)
        }
    }

    suspend fun updateFavorite(
        id: Long,
        favorite: Boolean,
    ) {
        withContext(ioContext) {
            contactsStore.updateFavoriteStatus(id, favorite)
        }
    }
}
