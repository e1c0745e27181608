/*
 * Stand-in for the Linphone SDK's ErrorInfo: the reason a call ended, with the SIP status code and
 * phrase that reason is sent with (no network, no audio).
 */
package org.linphone.core;

public final class ErrorInfo {
    private final Reason reason;

    ErrorInfo(Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }

    /** The SIP response code for the reason; 0 when the call ended without an error. */
    public int getProtocolCode() {
        switch (reason) {
            case Declined: return 603;
            case Busy: return 486;
            case NotFound: return 404;
            case NotAcceptable: return 488;
            case NotAnswered: return 408;
            case IOError: return 503;
            default: return 0;
        }
    }

    public String getPhrase() {
        switch (reason) {
            case Declined: return "Decline";
            case Busy: return "Busy Here";
            case NotFound: return "Not Found";
            case NotAcceptable: return "Not Acceptable Here";
            case NotAnswered: return "Request Timeout";
            case IOError: return "Service Unavailable";
            default: return "";
        }
    }
}
