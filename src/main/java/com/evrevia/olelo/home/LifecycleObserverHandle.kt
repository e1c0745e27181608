/*
 * Removes a lifecycle observer from its owner when Compose disposes the DisposableEffect that
 * returned this handle, so the observer stops receiving events after the composable leaves.
 */
package com.evrevia.olelo.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverHandle(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
