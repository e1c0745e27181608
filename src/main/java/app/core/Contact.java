package app.core;

import java.io.Serializable;

/**
 * A device address-book contact as the older screens show it. Serializable, so a screen can hand
 * it to another in an intent.
 */
public class Contact implements Serializable {
    private final long androidId;
    private final String displayName;
    private final String number;
    private final String photoUri;

    public Contact(long androidId, String displayName, String number, String photoUri) {
        this.androidId = androidId;
        this.displayName = displayName;
        this.number = number;
        this.photoUri = photoUri;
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
}
