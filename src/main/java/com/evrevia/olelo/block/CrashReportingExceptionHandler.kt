/*
 * Records any coroutine exception it receives to Firebase Crashlytics and logs it with the
 * blocked-number tag. It is built under the standard handler key so it can be combined into a
 * coroutine context.
 */
package com.evrevia.olelo.block

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import app.core.Logger

class CrashReportingExceptionHandler(key: CoroutineExceptionHandler.Key) :
    kotlin.coroutines.AbstractCoroutineContextElement(key),
    kotlinx.coroutines.CoroutineExceptionHandler {
    override fun handleException(context: kotlin.coroutines.CoroutineContext, exception: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(exception)
        Logger.e(exception, "[blockedNumber] Something went wrong while handling blocked numbers")
    }
}
