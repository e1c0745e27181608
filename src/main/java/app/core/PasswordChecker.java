package app.core;

/**
 * The password criteria view's checker; the view makes one and applies its rules itself.
 */
public final class PasswordChecker {
}
