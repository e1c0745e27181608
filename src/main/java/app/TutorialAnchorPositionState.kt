/*
 * Where on screen the elements that the tutorial overlay points at were last laid out, by name.
 */
package app

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.geometry.Rect
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TutorialAnchorPositionState @Inject constructor() {
    val anchors = mutableStateMapOf<String, Rect>()

    fun set(name: String, bounds: Rect) {
        anchors[name] = bounds
    }
}
