/* Stand-in for the Linphone SDK's TransportType: the SIP transport named on an address (no network, no audio). */
package org.linphone.core;

public enum TransportType {
    Udp, Tcp, Tls
}
