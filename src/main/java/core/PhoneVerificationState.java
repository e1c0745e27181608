package core;

import app.core.ErrorMessage;

/**
 * Where the older sign-up's phone verification stands: step 0 entering the number, 1 a code was
 * sent, 2 the number is verified; the number, the seconds since the code was sent, and the error
 * of the last request with its server code, if it failed.
 */
public final class PhoneVerificationState {
    private final int step;
    private final String phoneNumber;
    private final long secondsSinceSent;
    private final String errorCode;
    private final ErrorMessage error;

    public PhoneVerificationState(int step, String phoneNumber, long secondsSinceSent, String errorCode, ErrorMessage error) {
        this.step = step;
        this.phoneNumber = phoneNumber;
        this.secondsSinceSent = secondsSinceSent;
        this.errorCode = errorCode;
        this.error = error;
    }

    public int getStep() {
        return step;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getSecondsSinceSent() {
        return secondsSinceSent;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ErrorMessage getError() {
        return error;
    }
}
