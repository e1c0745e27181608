/*
 * Receives the outcome of an identified Intercom login and logs it, as a warning with the error on
 * failure or as info on success, naming the user id.
 */
package app.core

import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomStatusCallback

class IntercomLoginCallback(private val userId: String) : IntercomStatusCallback {
    override fun onFailure(intercomError: IntercomError) {
        Logger.warn("[intercom] Unable to login Intercom for account: $userId. error: $intercomError")
    }

    override fun onSuccess() {
        Logger.info("[intercom] Intercom logged-in successfully for account: $userId")
    }
}
