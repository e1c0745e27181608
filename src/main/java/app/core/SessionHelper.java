package app.core;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Ends any session left from an earlier account before the older sign-up logs the new account in:
 * the stored session token is dropped.
 */
@Singleton
public class SessionHelper {
    private final AuthData authData;

    @Inject
    public SessionHelper(AuthData authData) {
        this.authData = authData;
    }

    public void reset() {
        authData.setToken(null);
    }
}
