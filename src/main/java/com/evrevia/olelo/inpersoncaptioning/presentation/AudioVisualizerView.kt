/*
 * Shows an amplitude level as a row of dots. The inflated layout supplies the child image views,
 * and setAmplitudeLevel repaints all of them each time it is called.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import com.evrevia.olelo.R

class AudioVisualizerView : LinearLayout {


    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        inflateLayout()
    }

    fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_audio_visualizer, this)
    }

    /**
     * Children at an index below level get the red dot and the rest get the gray one. With 5
     * children and level 3, indices 0 to 2 are red and 3 to 4 are gray. A level of 0 or less
     * leaves every dot gray. Every child must be an AppCompatImageView or the cast throws.
     */
    fun setAmplitudeLevel(level: Int) {
        children.forEachIndexed { i, view ->
            (view as AppCompatImageView).setImageResource(
                if (i < level) {
                    R.drawable.visualizer_dot_red
                } else {
                    R.drawable.visualizer_dot_gray
                }
            )
        }
    }
}
