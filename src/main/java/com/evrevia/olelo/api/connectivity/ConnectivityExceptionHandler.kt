/*
 * Reports each uncaught exception from the connectivity polling loop to Firebase Crashlytics and
 * logs it with the connectivity tag, without rethrowing.
 */
package com.evrevia.olelo.api.connectivity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import app.core.Logger

/**
 * Registering under CoroutineExceptionHandler.Key lets the coroutine context find this element as
 * its exception handler.
 */
internal class ConnectivityExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(exception)
        Logger.e(exception, """$TAG Something went wrong while monitoring connectivity updates""")
    }

    private companion object {
        private const val TAG = "[connectivity]"
    }
}
