/*
 * Whether calls can go through Android's telecom ConnectionService: the app's phone account is
 * registered with Telecom.
 */
package common

import app.core.PhoneAccountRegistrar
import javax.inject.Inject

class ConnectionServiceAvailableCheck @Inject constructor(private val phoneAccountRegistrar: PhoneAccountRegistrar) {
    fun isAvailable(): Boolean = phoneAccountRegistrar.isRegistered()
}
