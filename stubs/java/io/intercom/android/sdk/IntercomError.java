/*
 * Stand-in for the Intercom SDK's error: a code and a message.
 */
package io.intercom.android.sdk;

public final class IntercomError {
    private final int errorCode;
    private final String errorMessage;

    public IntercomError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "IntercomError(" + errorCode + ": " + errorMessage + ")";
    }
}
