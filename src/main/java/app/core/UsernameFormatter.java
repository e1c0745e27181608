package app.core;

/**
 * The part of a SIP user name a screen shows: the number without a leading "+1" country code of
 * the service's numbers, other names as they are.
 */
public final class UsernameFormatter {
    private UsernameFormatter() {
    }

    public static String getDisplayableUsername(String username) {
        if (username != null && username.startsWith("+1") && username.length() == 12) {
            return username.substring(2);
        }
        return username;
    }
}
