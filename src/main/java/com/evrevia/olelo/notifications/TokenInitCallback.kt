/*
 * Receives the A3L messaging init result and forwards the token to the given callback only when
 * initialisation succeeded.
 */
package com.evrevia.olelo.notifications

import com.amazon.A3L.messaging.registration.InitCallbackResponse
import com.amazon.A3L.messaging.registration.OnInitCallback
import app.core.Logger

class TokenInitCallback(private val onTokenRetriever: (String) -> Unit) : OnInitCallback() {
    override fun onReady(initCallbackResponse: InitCallbackResponse?) {
        // A null response counts as a failure, so the error log then shows null and the callback
        // is never invoked.
        if (initCallbackResponse == null || !initCallbackResponse.isSuccessFul()) {
            Logger.e("[push] A3L Init Callback Registration failed with error: ${initCallbackResponse?.errorMessage}")
        } else {
            Logger.i("[push] A3L Init Callback Successful")
            val token = initCallbackResponse.token
            onTokenRetriever.invoke(token)
        }
    }
}
