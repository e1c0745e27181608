/* Stand-in for the Linphone SDK's Participant: a remote party of a Conference (no network, no audio). */
package org.linphone.core;

public final class Participant {
    private final Address address;

    Participant(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
