/*
 * When a Compose disposable effect ends, asks the activity found from the context to drop a
 * user-leave-hint listener.
 */
package com.evrevia.olelo.incall.compose

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.activity.ComponentActivity
import common.ContextUtils.findActivity

/**
 * Removes a user-leave-hint listener wrapping [function] from the activity behind [context] when disposed.
 */
class UserLeaveHintDisposable(
    private val context: Context,
    private val function: () -> Unit,
) : DisposableEffectResult {

    override fun dispose() {
        // If no activity is found from the context, nothing is removed; a new wrapper is built
        // around the function for this call.
        (findActivity(context) as? ComponentActivity)?.removeOnUserLeaveHintListener(FunctionRunnable(function))
    }
}
