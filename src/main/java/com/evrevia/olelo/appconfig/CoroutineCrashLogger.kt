/*
 * Coroutine exception handler that records every uncaught coroutine failure to Crashlytics without
 * logging it. Attach it to a launch to keep the failure from propagating further.
 */
package com.evrevia.olelo.appconfig

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineCrashLogger(baseKey: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(baseKey),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
