/*
 * A change of the device's network type ("wifi", "cellular", ...) seen by ConnectivityMonitor at
 * timestampMillis.
 */
package util

data class NetworkTypeChange(
    val timestampMillis: Long,
    val from: String,
    val to: String,
)
