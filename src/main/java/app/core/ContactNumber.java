package app.core;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.Serializable;

/**
 * One number or SIP address of a contact, with the address book's kind of phone number.
 */
public final class ContactNumber implements Serializable {
    /** The kinds of phone number the contact details name; other kinds have none. */
    public enum NumberType {
        HOME("Home"), MOBILE("Mobile"), WORK("Work");

        private final String label;

        NumberType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private final String value;
    private final String type;

    /** type is the address book's Phone.TYPE as text ("1" home, "2" mobile, "3" work), or null. */
    public ContactNumber(String value, String type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public boolean isSipAddress() {
        return value.startsWith("sip:") || value.startsWith("sips:") || value.contains("@");
    }

    /** The kind of phone number, or null when the address book gives another or none. */
    public NumberType getNumberType() {
        if (type == null) {
            return null;
        }
        switch (type) {
            case "" + Phone.TYPE_HOME:
                return NumberType.HOME;
            case "" + Phone.TYPE_MOBILE:
                return NumberType.MOBILE;
            case "" + Phone.TYPE_WORK:
                return NumberType.WORK;
            default:
                return null;
        }
    }
}
