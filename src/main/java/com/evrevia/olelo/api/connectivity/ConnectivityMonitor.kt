/*
 * Polls a DeviceInfo once a second on a background coroutine, tracking whether the device is
 * connected and its network type, telling listeners when connectivity flips, and logging
 * timestamped type changes and signal readings. start() seeds the state and launches the loop, and
 * stop() cancels it. The query methods read the shared atomic values and maps from any thread
 * while the loop writes them.
 */
package com.evrevia.olelo.api.connectivity

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import common.CaptionsStateReset
import common.Clearable
import o.DeviceInfo
import o.DispatcherProvider
import app.core.Logger
import util.NetworkTypeChange
import util.SignalSample
import common.SupervisorJobs
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectivityMonitor @Inject constructor(private val connectivityCheck: DeviceInfo) : Clearable {

    /**
     * Held weakly, so a collected listener is skipped on notify, though its entry stays until
     * removeListener; reusing a tag replaces the listener.
     */
    private val listeners = ConcurrentHashMap<String, WeakReference<CaptionsStateReset>>()
    private val connected = AtomicBoolean()
    private val networkType = AtomicReference("unknown")
    /**
     * Both logs are keyed by tick timestamp in milliseconds, so a later entry with the same key
     * replaces the earlier one.
     */
    private val networkChanges = ConcurrentHashMap<Long, NetworkTypeChange>()
    private val signalSamples = ConcurrentHashMap<Long, SignalSample>()
    private val scope = CoroutineScope(DispatcherProvider.dispatcher() + SupervisorJobs.create())
    private val exceptionHandler = ConnectivityExceptionHandler(CoroutineExceptionHandler.Key)
    private var monitorJob: Job? = null

    fun addListener(tag: String, listener: CaptionsStateReset) {
        listeners[tag] = WeakReference(listener)
    }

    private fun pruneOldEntries() {
        // Six hours is 21,600,000 ms; this runs only when the loop records something new.
        val dropOlderThanThisTs = System.currentTimeMillis() - (6 * 60 * 60 * 1000L)
        networkChanges.entries.removeIf { it.key < dropOlderThanThisTs }
        signalSamples.entries.removeIf { it.key < dropOlderThanThisTs }
    }

    fun currentNetworkType() = networkType.get()
    
    
    fun countNetworkChanges(startTsMillis: Long, endTsMillis: Long): Int {
        val changes = networkChanges.values
        if (changes.isEmpty()) return 0
        var count = 0
        for (c in changes) {
            val ts = c.timestampMillis
            if (startTsMillis <= ts && ts <= endTsMillis) count++
        }
        return count
    }

    fun getSignalPercentile(percentile: Int, startTsMillis: Long, endTsMillis: Long): Double? {
        val samples =
            signalSamples.values.filter {
                val pts = it.timestampMillis
                startTsMillis <= pts && pts <= endTsMillis
            }.map { it.value }
        if (samples.isEmpty()) return null
        val sorted = samples.sorted()
        // Index is floor(size × fraction): 10 samples give 5 for 50, and 9 for both 90 and 95; any
        // other percentile returns null.
        val idx =
            when (percentile) {
                50 -> sorted.size / 2
                90 -> (sorted.size * 9) / 10
                95 -> (sorted.size * 19) / 20
                else -> return null
            }.coerceIn(0, sorted.size - 1)
        // Formatting with Locale.US rounds to three decimals with a dot that always parses back.
        return sorted.elementAtOrNull(idx)?.toDouble()?.let { String.format(Locale.US, "%.3f", it).toDouble() }
    }

    fun isConnected() = connected.get()

    private fun notifyListeners(connected: Boolean) {
        listeners.entries.forEach { it.value.get()?.onConnectivityChanged(connected) }
    }

    fun removeListener(tag: String) {
        listeners.remove(tag)
    }

    fun start() {
        // Seeding first means this initial read notifies no one and records no change.
        connectivityCheck.refresh()
        connected.set(connectivityCheck.isConnected())
        val nt = connectivityCheck.networkType()
        networkType.set(nt)

        // Cancelling any earlier job keeps repeated start() calls from running two loops.
        monitorJob?.cancel()
        // An uncaught exception goes to the handler and ends the loop until start() runs again.
        monitorJob = scope.launch(exceptionHandler) {
            while (isActive) {
                delay(1.seconds)
                val ts = System.currentTimeMillis()
                val isConn = connectivityCheck.isConnected()
                val currType = connectivityCheck.networkType()
                val dBm = connectivityCheck.signalDbm()
                if (connected.getAndSet(isConn) != isConn) {
                    notifyListeners(isConn)
                }
                val prev = networkType.getAndSet(currType)
                if (prev != currType) {
                    val change = NetworkTypeChange(ts, prev, currType)
                    networkChanges[ts] = change
                    Logger.d("$TAG Network type changed: $prev -> $currType")
                    pruneOldEntries()
                }
                // Only non-negative readings become samples.
                if (dBm >= 0) {
                    signalSamples[ts] = SignalSample(ts, dBm)
                    pruneOldEntries()
                }
            }
        }
    }

    fun stop() {
        // The scope is left open, so start() can relaunch later.
        monitorJob?.cancel()
    }

    companion object {
        private const val TAG = "[connectivity]"
    }
}
