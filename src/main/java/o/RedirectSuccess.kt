/*
 * Tells the system that the app placed a call the phone's dialer started, so the system does not
 * place it too.
 */
package o

import android.telecom.CallRedirectionService

object RedirectSuccess {
    @JvmStatic
    fun report(service: CallRedirectionService) {
        service.cancelCall()
    }
}
