package app.core;

import java.util.Locale;

import org.linphone.core.Address;
import org.linphone.core.Call;

/**
 * Whether the network flagged a call as likely spam: carriers mark such calls in the caller's
 * display name ("SPAM?", "Spam Likely").
 */
public final class SpamChecker {
    private SpamChecker() {
    }

    public static boolean isSpam(Call call) {
        return isSpam(call == null ? null : call.getRemoteAddress());
    }

    public static boolean isSpam(Address remote) {
        String name = remote == null ? null : remote.getDisplayName();
        return name != null && name.toLowerCase(Locale.ROOT).contains("spam");
    }
}
