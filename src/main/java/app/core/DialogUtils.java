package app.core;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

/**
 * The message and confirmation dialogs of the older voicemail screen.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** What a dialog button does; it is handed the dialog. */
    public interface DialogCallback {
        void onClick(AlertDialog dialog);
    }

    /** Told the place of the item picked in a selection dialog. */
    public interface SelectionCallback {
        void onSelected(int index);
    }

    /** A list of items; picking one closes the dialog and reports its place. */
    public static AlertDialog showSelectionDialog(Context context, List<String> items, SelectionCallback callback) {
        return new AlertDialog.Builder(context)
                .setItems(items.toArray(new CharSequence[0]), (dialog, which) -> callback.onSelected(which))
                .show();
    }

    /** A message with an OK button that closes it; a null title shows none. */
    public static AlertDialog showMessageDialog(Context context, String title, String message) {
        return DialogBuilder.showConfirmDialog(context, title, message, context.getString(android.R.string.ok), null,
                true, false, null, null);
    }

    /** A message with one button, whose callback decides what the button does. */
    public static AlertDialog showInfoDialog(Context context, String title, String message, String button, DialogCallback callback) {
        return showDialog(context, title, message, button, null, true, false, callback, null);
    }

    /** An error with an OK button that closes it; a null title shows none. */
    public static AlertDialog showErrorDialog(Context context, String title, String message) {
        return showMessageDialog(context, title, message);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative,
                                         boolean showPositive, boolean showNegative, DialogCallback positiveCallback,
                                         DialogCallback negativeCallback) {
        return DialogBuilder.showConfirmDialog(context, title, message, positive, negative, showPositive, showNegative,
                positiveCallback == null ? null : positiveCallback::onClick,
                negativeCallback == null ? null : negativeCallback::onClick);
    }

    /** The account already exists: sign in, or close. */
    public static AlertDialog showLoginPopup(Context context, DialogCallback onSignIn, DialogCallback onClose) {
        return DialogBuilder.showAccountExistsDialog(context, onSignIn::onClick, onClose::onClick);
    }
}
