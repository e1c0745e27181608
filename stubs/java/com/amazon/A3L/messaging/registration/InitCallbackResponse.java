/*
 * Stand-in for the Amazon A3L messaging SDK's init result: success, the registration token, or an
 * error message.
 */
package com.amazon.A3L.messaging.registration;

public final class InitCallbackResponse {
    private final boolean successful;
    private final String token;
    private final String errorMessage;

    public InitCallbackResponse(boolean successful, String token, String errorMessage) {
        this.successful = successful;
        this.token = token;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccessFul() {
        return successful;
    }

    public String getToken() {
        return token;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
