package app.core;

/**
 * Told when a user logs in (a first token for a non-empty account id).
 */
public interface UserLoginListener {
    void onUserLoggedIn(String accountId);
}
