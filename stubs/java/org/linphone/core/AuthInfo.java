/*
 * Stand-in for the Linphone SDK's AuthInfo: the credentials a Core checks an account's
 * registration against (no network, no audio).
 */
package org.linphone.core;

public final class AuthInfo {
    private final String username;
    private final String userid;
    private final String password;
    private final String ha1;
    private final String realm;
    private final String domain;

    AuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    /** True when these credentials are for the identity and hold a password or an HA1 hash. */
    boolean matches(Address identity) {
        boolean hasSecret = (password != null && !password.isEmpty()) || (ha1 != null && !ha1.isEmpty());
        boolean sameDomain = domain == null || domain.isEmpty() || domain.equalsIgnoreCase(identity.getDomain());
        return hasSecret && sameDomain && username != null && username.equals(identity.getUsername());
    }
}
