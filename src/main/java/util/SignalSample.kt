/*
 * One reading of the cell signal taken by ConnectivityMonitor at timestampMillis: value is the
 * size of the dBm figure (95 for -95 dBm).
 */
package util

data class SignalSample(
    val timestampMillis: Long,
    val value: Int,
)
