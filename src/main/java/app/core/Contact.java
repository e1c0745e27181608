package app.core;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import com.evrevia.olelo.OleloApplication;

import shared.UpdateFavoriteContactJob;

/**
 * A device address-book contact as the older screens show it. Serializable, so a screen can hand
 * it to another in an intent.
 */
public class Contact implements Serializable {
    private final long androidId;
    private final String displayName;
    private final String number;
    private final String photoUri;
    private final String organization;
    private final List<ContactNumber> numbersOrAddresses;
    private boolean favorite;
    private boolean selected;

    public Contact(long androidId, String displayName, String number, String photoUri) {
        this(androidId, displayName, number, photoUri, null, null, false);
    }

    /** A contact read from the address book with all its numbers (a serializable list), its organization and star. */
    public Contact(long androidId, String displayName, String number, String photoUri, String organization,
                   List<ContactNumber> numbersOrAddresses, boolean favorite) {
        this.androidId = androidId;
        this.displayName = displayName;
        this.number = number;
        this.photoUri = photoUri;
        this.organization = organization;
        this.numbersOrAddresses = numbersOrAddresses;
        this.favorite = favorite;
    }

    public long getAndroidId() {
        return androidId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The number the contact was found by. */
    public String getNumber() {
        return number;
    }

    /** The contact's photo as a content URI string, or null. */
    public String getPhotoUri() {
        return photoUri;
    }

    /** The address book's id as text, as the contacts list hands it to ContactsManager.removeContacts. */
    public String getId() {
        return String.valueOf(androidId);
    }

    public String getFullName() {
        return displayName;
    }

    /** The contact's company, or null. */
    public String getOrganization() {
        return organization;
    }

    /** All the contact's numbers; a contact found by one number has just that one. */
    public List<ContactNumber> getNumbersOrAddresses() {
        if (numbersOrAddresses != null) {
            return numbersOrAddresses;
        }
        return number == null ? Collections.emptyList() : Collections.singletonList(new ContactNumber(number, null));
    }

    /** Whether the contact is starred in the address book. */
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** Writes the star set by setFavorite to the device's address book. */
    public void save() {
        new UpdateFavoriteContactJob(OleloApplication.applicationProvider.getValue()).update(androidId, favorite);
    }

    /** Whether the contacts list has this contact selected (for deletion). */
    public boolean isSelected() {
        return selected;
    }

    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }
}
