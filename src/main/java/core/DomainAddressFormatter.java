package core;

import app.core.CoreWrapper;

/**
 * Shortens a SIP address on the account's own domain to its user name, as the older contact
 * details show it; other values are returned as they are.
 */
public final class DomainAddressFormatter {
    private DomainAddressFormatter() {
    }

    public static String getDisplayableUsername(String address) {
        String domain = CoreWrapper.INSTANCE.getDomain();
        String plain = address.replaceFirst("^sips?:", "");
        int at = plain.indexOf('@');
        if (at > 0 && domain != null && plain.substring(at + 1).equals(domain)) {
            return plain.substring(0, at);
        }
        return address;
    }
}
