/*
 * Stand-in for the Linphone SDK's AccountParams: the identity (and server address) an Account
 * registers with (no network, no audio).
 */
package org.linphone.core;

public final class AccountParams {
    private Address identityAddress;
    private Address serverAddress;

    AccountParams() {
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public int setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
        return 0;
    }

    public Address getServerAddress() {
        return serverAddress;
    }

    public int setServerAddress(Address serverAddress) {
        this.serverAddress = serverAddress;
        return 0;
    }

    /** The identity's domain. */
    public String getDomain() {
        return identityAddress != null ? identityAddress.getDomain() : null;
    }
}
