/*
 * Stand-in for the Linphone SDK's CallLog: the record of one call (direction, addresses, call id,
 * start date, duration from answer, status and error), kept by the Core once the call ends
 * (no network, no audio).
 */
package org.linphone.core;

public final class CallLog {
    private final String callId;
    private final Call.Dir dir;
    private final Address fromAddress;
    private final Address toAddress;
    private final long startDate;
    private int duration;
    private Call.Status status;
    private ErrorInfo errorInfo = new ErrorInfo(Reason.None);

    CallLog(String callId, Call.Dir dir, Address fromAddress, Address toAddress, Call.Status status) {
        this.callId = callId;
        this.dir = dir;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.startDate = System.currentTimeMillis() / 1000;
        this.status = status;
    }

    void close(Call.Status status, Reason reason, int duration) {
        this.status = status;
        this.errorInfo = new ErrorInfo(reason);
        this.duration = duration;
    }

    public String getCallId() {
        return callId;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Address getFromAddress() {
        return fromAddress;
    }

    public Address getToAddress() {
        return toAddress;
    }

    /** The other party: the caller of an incoming call, the callee of an outgoing one. */
    public Address getRemoteAddress() {
        return dir == Call.Dir.Incoming ? fromAddress : toAddress;
    }

    /** Seconds since the epoch at which the call was created. */
    public long getStartDate() {
        return startDate;
    }

    /** Seconds from answer to end; 0 for a call that was never answered. */
    public int getDuration() {
        return duration;
    }

    public Call.Status getStatus() {
        return status;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /** No media flows through the stand-in, so no quality is measured: always -1 (unknown). */
    public float getQuality() {
        return -1f;
    }

    public String toStr() {
        return dir + " call from " + fromAddress.asStringUriOnly() + " to " + toAddress.asStringUriOnly()
                + "\nstatus: " + status + "\nstart date: " + startDate + "\nduration: " + duration + " s"
                + "\ncall id: " + callId;
    }
}
