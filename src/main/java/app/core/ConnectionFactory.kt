/*
 * Makes the telecom connection of a call the app's ConnectionService is asked for, from the
 * call's extras (its id, the far end's name and number) that the app handed to telecom.
 */
package app.core

import android.content.Context
import android.telecom.ConnectionRequest
import android.telecom.PhoneAccountHandle
import com.evrevia.olelo.telecom.connection.OleloTelecomConnection
import com.evrevia.olelo.telecom.ui.CallPresentation
import com.evrevia.olelo.utils.AudioRouteUtils
import common.BundleBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectionFactory @Inject constructor(
    @ApplicationContext private val context: Context,
    private val audioRouteUtils: AudioRouteUtils,
    private val callPresentation: CallPresentation,
) {
    fun create(request: ConnectionRequest, phoneAccountHandle: PhoneAccountHandle): OleloTelecomConnection =
        OleloTelecomConnection(
            context,
            phoneAccountHandle,
            BundleBuilder(request.extras ?: android.os.Bundle()),
            audioRouteUtils,
            callPresentation,
        )
}
