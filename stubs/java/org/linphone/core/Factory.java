/*
 * Stand-in for the Linphone SDK's Factory: the process-wide entry point that makes Cores, addresses
 * and credentials, and holds the LoggingService (no network, no audio).
 */
package org.linphone.core;

import android.content.Context;

public final class Factory {
    private static final Factory INSTANCE = new Factory();

    private final LoggingService loggingService = new LoggingService();

    private Factory() {
    }

    public static Factory instance() {
        return INSTANCE;
    }

    public LoggingService getLoggingService() {
        return loggingService;
    }

    /**
     * Parses "sip:user@domain", "sips:...", "tel:+number", each optionally as "Name" <uri>;
     * returns null for anything else.
     */
    public Address createAddress(String address) {
        return Address.parse(address);
    }

    /** Credentials for username on domain (any domain when null); a password or an HA1 hash is the secret. */
    public AuthInfo createAuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, password, ha1, realm, domain);
    }

    /**
     * A stopped Core (GlobalState.Off). The configuration paths are not read: the stand-in keeps
     * its state in memory only. The context is used to tell whether the network is reachable.
     */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(context, loggingService);
    }
}
