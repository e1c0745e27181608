package app.core;

import org.linphone.core.Account;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.GlobalState;
import org.linphone.core.RegistrationState;

/**
 * The app's core listener type of the older graph: registration, call state and global state
 * events, each doing nothing unless overridden. CoreListener2 is the full listener.
 */
public interface CoreListener {
    default void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }

    default void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    default void onGlobalStateChanged(Core core, GlobalState state, String message) {
    }
}
