package core;

import app.core.Contact;

import org.linphone.core.CallLog;

/**
 * A past call as its details screen found it: the call log, the name it shows and the contact,
 * if the caller is one.
 */
public class CallDetails {
    private final CallLog callLog;
    private final String displayName;
    private final Contact contact;

    public CallDetails(CallLog callLog, String displayName, Contact contact) {
        this.callLog = callLog;
        this.displayName = displayName;
        this.contact = contact;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Contact getContact() {
        return contact;
    }
}
