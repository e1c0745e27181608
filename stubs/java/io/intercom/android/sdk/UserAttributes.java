/*
 * Stand-in for the Intercom SDK's user attributes: the user id and name the app sets.
 */
package io.intercom.android.sdk;

/**
 * Only a user id and a name are kept; the SDK's builder also takes email, phone and custom
 * attributes.
 */
public final class UserAttributes {
    private final String userId;
    private final String name;

    private UserAttributes(Builder builder) {
        this.userId = builder.userId;
        this.name = builder.name;
    }

    @Override
    public String toString() {
        return "UserAttributes(userId=" + userId + ", name=" + name + ")";
    }

    public static final class Builder {
        private String userId;
        private String name;

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(this);
        }
    }
}
