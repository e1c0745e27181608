package core;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.evrevia.olelo.R;

import app.core.AddressFormatter;
import app.core.Contact;
import app.core.ContactsManager;
import kotlin.Pair;

import org.linphone.core.Address;

/**
 * Names the remote party of a call for the older call history: the contact's name, the demo
 * call's name, a formatted phone number, the SIP user name, or else the address itself.
 */
public final class ContactResolver {
    private ContactResolver() {
    }

    public static Pair<String, AddressType> resolveName(Address address, Context context) {
        String username = address.getUsername();
        Contact contact = ContactsManager.getInstance() != null ? ContactsManager.getInstance().findContact(address) : null;
        if (contact != null) {
            return new Pair<>(contact.getDisplayName(), AddressType.contact);
        }
        if (username == null || username.isEmpty()) {
            return new Pair<>(address.asStringUriOnly(), AddressType.completelyUnknown);
        }
        if (username.equals(context.getString(R.string.first_call_guidance_pn))) {
            return new Pair<>(context.getString(R.string.olelo_demo_call), AddressType.oleloDemoCall);
        }
        if (PhoneNumberUtils.isGlobalPhoneNumber(username)) {
            return new Pair<>(AddressFormatter.formatNumber(username), AddressType.phoneNumber);
        }
        return new Pair<>(username, AddressType.sipUsername);
    }
}
