package app.core;

/**
 * A screen showing a caller, told by ContactsManager when the contacts may have changed.
 */
public interface CallStateListener {
    void refreshCallerDisplay();
}
