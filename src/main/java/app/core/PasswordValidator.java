package app.core;

/**
 * Checks the current password typed on the older password screen: it must not be empty.
 */
public class PasswordValidator {
    private String password = "";

    public void update(String password) {
        this.password = password == null ? "" : password;
    }

    public boolean isValid() {
        return !password.isEmpty();
    }
}
