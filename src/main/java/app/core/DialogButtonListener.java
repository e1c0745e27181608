package app.core;

/** Told when the button of a MessageDialog is tapped. */
public interface DialogButtonListener {
    void onButtonClick();
}
