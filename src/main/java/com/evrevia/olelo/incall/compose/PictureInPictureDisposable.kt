/*
 * Unregisters a picture-in-picture mode listener from an activity when a Compose disposable effect
 * ends.
 */
package com.evrevia.olelo.incall.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

/**
 * Removes [listener] from [activity]'s picture-in-picture mode listeners when disposed.
 */
class PictureInPictureDisposable(
    private val activity: ComponentActivity?,
    private val listener: Consumer<PictureInPictureModeChangedInfo>,
) : DisposableEffectResult {

    override fun dispose() {
        // A null activity turns disposal into a no-op, so callers can build this without first
        // checking for an activity.
        activity?.removeOnPictureInPictureModeChangedListener(listener)
    }
}
