/*
 * Stand-in for the Intercom SDK's user registration: the user id and attributes of an identified login.
 */
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

public final class Registration {
    private String userId;
    private UserAttributes userAttributes;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(UserAttributes userAttributes) {
        this.userAttributes = userAttributes;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "Registration(userId=" + userId + ", " + userAttributes + ")";
    }
}
