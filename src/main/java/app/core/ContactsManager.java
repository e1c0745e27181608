package app.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.core.graphics.drawable.IconCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.evrevia.olelo.OleloApplication;
import com.evrevia.olelo.R;

import dagger.hilt.android.qualifiers.ApplicationContext;

import org.linphone.core.Address;

import shared.DeleteContactsJob;
import shared.LoadContactsJob;

/**
 * Finds the device contact behind a number for the older screens, and tells the screens that
 * show callers when the contacts may have changed. Lookups need READ_CONTACTS; without it no
 * contact is found.
 */
@Singleton
public class ContactsManager {
    private static volatile ContactsManager instance;

    private final Context context;
    private final Map<String, Contact> found = new ConcurrentHashMap<>();
    private final List<CallStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile List<Contact> contacts;
    private volatile boolean fetching;

    @Inject
    public ContactsManager(@ApplicationContext Context context) {
        this.context = context;
        instance = this;
    }

    /** The app's instance: the graph's once it made one, else one made on first use. */
    public static ContactsManager getInstance() {
        ContactsManager manager = instance;
        return manager != null ? manager : new ContactsManager(OleloApplication.applicationProvider.getValue());
    }

    public Contact findContact(Address address) {
        return address == null ? null : findContact(address.getUsername());
    }

    public Contact findContact(String number) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        Contact cached = found.get(number);
        if (cached != null) {
            return cached;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] columns = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Contact contact = new Contact(cursor.getLong(0), cursor.getString(1), number, cursor.getString(2));
                found.put(number, contact);
                return contact;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.warn("[Contacts] lookup of %s failed: %s", number, e.getMessage());
        }
        return null;
    }

    public void addListener(CallStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CallStateListener listener) {
        listeners.remove(listener);
    }

    /** Forgets the contacts found so far, so the next lookups read the address book again. */
    public void refresh() {
        found.clear();
        contacts = null;
    }

    /** The address book's contacts that have a phone number, by name; read on first use. */
    public List<Contact> getContacts() {
        List<Contact> loaded = contacts;
        if (loaded == null) {
            fetching = true;
            loaded = new ArrayList<>();
            for (common.Contact read : new LoadContactsJob(context).load()) {
                List<ContactNumber> numbers = new ArrayList<>();
                for (common.ContactNumber phone : read.getPhoneNumbers()) {
                    numbers.add(new ContactNumber(phone.getNumber(), phone.getType()));
                }
                String photo = read.getPhotoUri() != null ? read.getPhotoUri().getValue().toString() : null;
                loaded.add(new Contact(read.getId(), read.getDisplayName(), numbers.get(0).getValue(), photo,
                        read.getOrganization(), numbers, read.isFavorite().getValue()));
            }
            loaded.sort(Comparator.comparing(contact -> contact.getFullName().toLowerCase(Locale.ROOT)));
            contacts = loaded;
            fetching = false;
        }
        return loaded;
    }

    public boolean isLoaded() {
        return contacts != null;
    }

    public boolean isFetching() {
        return fetching;
    }

    /** The contacts whose name or one of whose numbers contains the query, ignoring case. */
    public List<Contact> searchContacts(String query) {
        String wanted = query.toLowerCase(Locale.ROOT);
        List<Contact> matches = new ArrayList<>();
        for (Contact contact : getContacts()) {
            boolean match = contact.getFullName().toLowerCase(Locale.ROOT).contains(wanted);
            for (ContactNumber number : contact.getNumbersOrAddresses()) {
                match |= number.getValue().toLowerCase(Locale.ROOT).contains(wanted);
            }
            if (match) {
                matches.add(contact);
            }
        }
        return matches;
    }

    /** The address book's contact of that id as last read, or null when it is gone. */
    public Contact findContactById(long androidId) {
        for (Contact contact : getContacts()) {
            if (contact.getAndroidId() == androidId) {
                return contact;
            }
        }
        return null;
    }

    /** Reads the address book again and tells the listening screens. */
    public void refreshContacts() {
        refresh();
        getContacts();
        syncContacts();
    }

    /** Deletes the contacts of these ids (Contact.getId) from the device's address book. */
    public void removeContacts(List<String> ids) {
        List<Long> androidIds = new ArrayList<>();
        for (String id : ids) {
            androidIds.add(Long.parseLong(id));
        }
        new DeleteContactsJob(context).delete(androidIds);
        refreshContacts();
    }

    /** Tells the listening screens to show their callers again. */
    public void syncContacts() {
        for (CallStateListener listener : listeners) {
            listener.refreshCallerDisplay();
        }
    }

    /** The icon of a caller without a photo in the call notifications. */
    public IconCompat getDefaultAvatar() {
        return IconCompat.createWithResource(context, R.drawable.notification_avatar);
    }

    /** The icon of a conference in the call notifications. */
    public IconCompat getConferenceAvatar() {
        return IconCompat.createWithResource(context, R.drawable.chat_group_avatar);
    }
}
