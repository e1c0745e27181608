/*
 * Handles uncaught caption-coroutine failures by recording them to Firebase Crashlytics, then
 * logging them.
 */
package com.evrevia.olelo.telecom

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import app.core.Logger

/**
 * Keyed as CoroutineExceptionHandler, so launch accepts an instance directly.
 */
class CaptionErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(exception)
        Logger.e(exception, "Something went wrong while handling call captions data")
    }
}
