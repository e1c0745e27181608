/*
 * Undoes the About screen's lifecycle registration by removing the given observer from the owner's
 * lifecycle when the composition effect is disposed.
 */
package com.evrevia.olelo.about

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
