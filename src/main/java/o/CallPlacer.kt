package o

import android.content.Context
import android.net.Uri
import app.core.Logger

/**
 * Places a call that the system handed to the app (a tel: or sip: URI) through CallManager.
 */
object CallPlacer {
    private const val SOURCE = "call-redirection"

    /**
     * Throws when the call could not be placed, so the caller can hand it back to the system.
     */
    fun place(context: Context, uri: Uri) {
        val destination = if (uri.scheme == "sip") uri.toString() else uri.schemeSpecificPart.orEmpty()
        Logger.i("[callPlacer] placing redirected call")
        CallManager.getInstance().placeCall(destination, SOURCE)
            ?: throw IllegalStateException("[callPlacer] the call was not placed")
    }
}
