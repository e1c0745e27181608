package app.core;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether the SIP side is connected: the core runs and sees the network as reachable.
 */
@Singleton
public class NetworkManager {
    @Inject
    public NetworkManager() {
    }

    public boolean isConnected() {
        return CoreWrapper.INSTANCE.hasCore() && CoreWrapper.INSTANCE.isNetworkReachable();
    }
}
