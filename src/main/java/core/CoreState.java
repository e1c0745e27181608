package core;

import app.core.CoreWrapper;

import org.linphone.core.Core;
import org.linphone.core.GlobalState;

/**
 * Whether the app's Linphone core has been started and runs.
 */
public final class CoreState {
    private CoreState() {
    }

    public static boolean isAvailable() {
        Core core = CoreWrapper.INSTANCE.getCore();
        return core != null && core.getGlobalState() == GlobalState.On;
    }
}
