package app.core;

import javax.inject.Inject;

/**
 * Whether a backend request can go out now: the device is online.
 */
public class ConnectivityChecker {
    private final NetworkMonitor networkMonitor;

    @Inject
    public ConnectivityChecker(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
    }

    public boolean isReady() {
        return networkMonitor.isNetworkAvailable();
    }
}
