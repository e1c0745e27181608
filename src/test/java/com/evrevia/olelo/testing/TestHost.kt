package com.evrevia.olelo.testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import kotlinx.coroutines.flow.StateFlow
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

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

/** The device's active network reaches the internet (the backend stand-in on this machine), or is disconnected. */
fun goOnline(context: Context, online: Boolean = true) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val state = if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
    val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), connectivity.activeNetworkInfo!!.type, 0, true, state)
    shadowOf(connectivity).setActiveNetworkInfo(info)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}
