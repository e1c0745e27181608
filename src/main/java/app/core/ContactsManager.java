package app.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.evrevia.olelo.OleloApplication;

import dagger.hilt.android.qualifiers.ApplicationContext;

import org.linphone.core.Address;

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
    }

    /** Tells the listening screens to show their callers again. */
    public void syncContacts() {
        for (CallStateListener listener : listeners) {
            listener.refreshCallerDisplay();
        }
    }
}
