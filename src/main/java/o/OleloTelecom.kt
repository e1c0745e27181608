/*
 * The app's use of the platform's telecom for audio routes: whether its phone account is
 * registered (so calls run through the app's ConnectionService), and asking a call's telecom
 * connection for another route.
 */
package o

import android.telecom.Connection
import app.core.PhoneAccountRegistrar
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OleloTelecom @Inject constructor(private val phoneAccountRegistrar: PhoneAccountRegistrar) {

    fun hasTelecomHelper(): Boolean = phoneAccountRegistrar.isRegistered()

    /** False when the connection already uses the route, so nothing was asked of telecom. */
    @Suppress("DEPRECATION")
    fun setAudioRoute(connection: Connection, route: Int): Boolean {
        if (connection.callAudioState?.route == route) return false
        connection.setAudioRoute(route)
        return true
    }
}
