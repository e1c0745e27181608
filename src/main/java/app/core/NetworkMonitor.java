/*
 * Reports whether the device's currently active network has the internet capability, using the
 * ConnectivityManager taken once from the application context. Each call asks again, and nothing
 * is cached.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * Whether the device has a network that reaches the internet.
 */
@Singleton
public class NetworkMonitor {
    private final ConnectivityManager connectivity;

    @Inject
    public NetworkMonitor(@ApplicationContext Context context) {
        this.connectivity = context.getSystemService(ConnectivityManager.class);
    }

    public boolean isNetworkAvailable() {
        // With no active network, getActiveNetwork gives null and the capabilities come back null,
        // which the next line reads as unavailable.
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
