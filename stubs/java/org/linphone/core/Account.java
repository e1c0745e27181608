/*
 * Stand-in for the Linphone SDK's Account: one SIP identity on a Core and its registration state,
 * which the Core moves when the account is added, refreshed or cleared (no network, no audio).
 */
package org.linphone.core;

public final class Account {
    private final AccountParams params;
    private RegistrationState state = RegistrationState.None;

    Account(AccountParams params) {
        this.params = params;
    }

    public AccountParams getParams() {
        return params;
    }

    public RegistrationState getState() {
        return state;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }

    /**
     * Strips the separators people type into phone numbers (spaces, dashes, dots, parentheses);
     * returns null when what is left is not a phone number (an optional + then digits).
     */
    public String normalizePhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String digits = phoneNumber.replaceAll("[\\s\\-.()/]", "");
        return digits.matches("\\+?\\d+") ? digits : null;
    }

    /**
     * Turns a username, phone number or URI into a SIP address; a bare name or number is put on
     * this account's domain. Returns null when no address can be made.
     */
    public Address normalizeSipUri(String username) {
        if (username == null || username.trim().isEmpty()) {
            return null;
        }
        String text = username.trim();
        Address uri = Address.parse(text);
        if (uri != null) {
            return uri;
        }
        String number = normalizePhoneNumber(text);
        String user = number != null ? number : text;
        int at = user.indexOf('@');
        if (at >= 0) {
            return Address.sip(user.substring(0, at), user.substring(at + 1));
        }
        String domain = params.getDomain();
        return domain != null ? Address.sip(user, domain) : null;
    }
}
