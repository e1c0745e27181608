/*
 * Hands a call the phone's dialer started back to the system, unchanged, when the app could not
 * place it.
 */
package o

import android.telecom.CallRedirectionService

object RedirectFailure {
    @JvmStatic
    fun report(service: CallRedirectionService) {
        service.placeCallUnmodified()
    }
}
