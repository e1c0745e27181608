package app.core

import android.view.ScaleGestureDetector

/** Pinch listeners that hand each scale step's factor to a function. */
object ScaleGestureListeners {
    fun create(onScale: (Float) -> Unit): ScaleGestureDetector.OnScaleGestureListener =
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                onScale(detector.scaleFactor)
                return true
            }
        }
}
