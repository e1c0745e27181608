/*
 * Detaches a lifecycle observer from its owner when a Compose disposable effect ends.
 */
package com.evrevia.olelo.incall.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.h

/**
 * Removes [observer] from [owner]'s lifecycle when disposed.
 */
class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: h,
) : DisposableEffectResult {

    override fun dispose() {
        // Called when the effect leaves composition or restarts, after which the owner no longer
        // notifies this observer.
        owner.lifecycle.removeObserver(observer)
    }
}
