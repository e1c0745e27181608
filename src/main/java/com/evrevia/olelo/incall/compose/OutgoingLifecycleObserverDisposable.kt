/*
 * Ties the removal of a lifecycle observer from its owner to the end of a Compose disposable
 * effect.
 */
package com.evrevia.olelo.incall.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleObserver

/**
 * Removes [observer] from [owner]'s lifecycle when disposed.
 */
class OutgoingLifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {

    override fun dispose() {
        // Runs on effect disposal, after which the owner stops sending this observer events.
        owner.lifecycle.removeObserver(observer)
    }
}
