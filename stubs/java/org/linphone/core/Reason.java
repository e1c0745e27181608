/* Stand-in for the Linphone SDK's Reason: why a call ended or failed (no network, no audio). */
package org.linphone.core;

public enum Reason {
    None, Declined, Busy, NotFound, NotAcceptable, NotAnswered, IOError
}
