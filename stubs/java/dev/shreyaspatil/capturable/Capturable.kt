/*
 * Stand-in for the capturable library's Compose modifier (the library is not served): the content it
 * wraps is drawn through a graphics layer that the given controller can turn into a bitmap.
 */
package dev.shreyaspatil.capturable

import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import dev.shreyaspatil.capturable.controller.CaptureController

fun Modifier.capturable(controller: CaptureController): Modifier = composed {
    val layer = rememberGraphicsLayer()
    DisposableEffect(controller, layer) {
        controller.attach(layer)
        onDispose { controller.detach(layer) }
    }
    drawWithContent {
        layer.record { this@drawWithContent.drawContent() }
        drawLayer(layer)
        controller.onRecorded(layer)
    }
}
