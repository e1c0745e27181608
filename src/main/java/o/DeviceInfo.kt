package o

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

/**
 * What the device reports about its network and telephony: whether a network with internet is up,
 * of which type, the cell signal, and whether it holds more than one SIM. Each call reads the
 * system's current state.
 */
@Singleton
class DeviceInfo @Inject constructor(@ApplicationContext private val context: Context) {
    private var connectivity = context.getSystemService(ConnectivityManager::class.java)
    private var telephony = context.getSystemService(TelephonyManager::class.java)

    /** Fetches the system services again. */
    fun refresh() {
        connectivity = context.getSystemService(ConnectivityManager::class.java)
        telephony = context.getSystemService(TelephonyManager::class.java)
    }

    private fun capabilities(): NetworkCapabilities? =
        connectivity?.let { manager -> manager.activeNetwork?.let { manager.getNetworkCapabilities(it) } }

    fun isConnected(): Boolean =
        capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    val isOnline: Boolean
        get() = isConnected()

    /** "wifi", "cellular", "ethernet", "other", or "none" without a network. */
    fun networkType(): String {
        val caps = capabilities() ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    /** The cell signal as the size of its dBm value (95 for -95 dBm), or -1 when none is known. */
    fun signalDbm(): Int {
        val dbm = runCatching { telephony?.signalStrength?.cellSignalStrengths?.firstOrNull()?.dbm }.getOrNull()
        return if (dbm == null || dbm == CellInfo.UNAVAILABLE) -1 else abs(dbm)
    }

    /** True on a device with more than one SIM slot in use. */
    fun isEligible(): Boolean = (telephony?.activeModemCount ?: 1) > 1
}
