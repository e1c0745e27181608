/*
 * Hears CallCaptionsLifecycle tell that a call's captions connection was lost unexpectedly and
 * that it is back.
 */
package common

interface CaptionsListener {
    fun onConnectionLost()

    fun onConnectionRestored()
}
