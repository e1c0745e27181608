/*
 * Stand-in for the capturable library's controller: captureAsync renders the graphics layer of the
 * capturable content it is attached to into an ImageBitmap, once that content has been drawn.
 */
package dev.shreyaspatil.capturable.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CaptureController {
    // Touched on the main thread only: by composition, drawing and the capture coroutine.
    private var layer: GraphicsLayer? = null
    private var drawn = CompletableDeferred<Unit>()

    internal fun attach(layer: GraphicsLayer) {
        this.layer = layer
        drawn = CompletableDeferred()
    }

    internal fun detach(layer: GraphicsLayer) {
        if (this.layer === layer) {
            this.layer = null
        }
    }

    internal fun onRecorded(layer: GraphicsLayer) {
        if (this.layer === layer) {
            drawn.complete(Unit)
        }
    }

    fun captureAsync(): Deferred<ImageBitmap> =
        CoroutineScope(Dispatchers.Main.immediate).async {
            val target = layer ?: error("CaptureController is not attached to a capturable composable")
            drawn.await()
            target.toImageBitmap()
        }
}

@Composable
fun rememberCaptureController(): CaptureController = remember { CaptureController() }
