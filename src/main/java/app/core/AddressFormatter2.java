package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.evrevia.olelo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.core.Address;

/**
 * Caller texts, call times and the message dialog of the older call and main screens.
 */
public final class AddressFormatter2 {
    private AddressFormatter2() {
    }

    /** The user part of the address as it stands (the URI when it has none). */
    public static String formatAddress(Address address) {
        String username = address.getUsername();
        return username != null && !username.isEmpty() ? username : address.asStringUriOnly();
    }

    /** The caller's display name, else the user name as shown. */
    public static String getDisplayName(Address address) {
        return AddressFormatter.format(address);
    }

    /** The user name as shown: a formatted number for a phone number. */
    public static String getDisplayNumber(Address address) {
        return AddressFormatter.formatUsername(address.getUsername());
    }

    /**
     * A dialog with the message and a cancel button that closes it; the caller shows the other
     * buttons and the "do not ask again" row it needs and sets their actions.
     */
    public static Dialog createMessageDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        dialog.findViewById(R.id.dialog_cancel_button).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /** A time given in seconds since the epoch, in the SimpleDateFormat pattern and the default locale. */
    public static String format(Context context, long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
