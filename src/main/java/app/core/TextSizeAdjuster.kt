package app.core

import android.util.TypedValue
import android.widget.TextView

/**
 * Shrinks a text view's text size, step by step from the largest size down to the smallest, until
 * its text fits the given width.
 */
class TextSizeAdjuster {
    companion object {
        fun resize(view: TextView, minSize: Float, maxSize: Float, step: Float, width: Int) {
            val available = width - view.paddingLeft - view.paddingRight
            var size = maxSize
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            while (size - step >= minSize && view.paint.measureText(view.text.toString()) > available) {
                size -= step
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
        }
    }
}
