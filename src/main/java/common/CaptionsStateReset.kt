/*
 * Hears ConnectivityMonitor tell that the device went offline or came back online.
 */
package common

interface CaptionsStateReset {
    fun onConnectivityChanged(isConnected: Boolean)
}
