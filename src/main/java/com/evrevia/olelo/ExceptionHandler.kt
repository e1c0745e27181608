/*
 * A coroutine exception handler that records any uncaught failure in Crashlytics and then writes
 * it to the app log.
 */
package com.evrevia.olelo

import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The key passed in decides which context slot this element fills; AppBadge passes
 * CoroutineExceptionHandler.Key.
 */
public class ExceptionHandler(exceptionHandler: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(exceptionHandler), CoroutineExceptionHandler {
    public override fun handleException(context: CoroutineContext, exception: Throwable) {
        val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.recordException(exception);
        Logger.e(exception, "Something went wrong while updating app badge");
    }
}
