package com.evrevia.olelo.testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import kotlinx.coroutines.flow.StateFlow
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Runs the main looper (where view models resume after their requests) until the state passes. */
fun <T> StateFlow<T>.await(timeoutMs: Long = 10_000, passes: (T) -> Boolean): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (!passes(value)) {
        check(System.currentTimeMillis() < end) { "state never passed: $value" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return value
}

/** The device's active network reaches the internet (the backend stand-in on this machine). */
fun goOnline(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}
