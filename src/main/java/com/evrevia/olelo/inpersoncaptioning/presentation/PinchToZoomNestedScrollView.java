/*
 * Scroll container that sends any touch event with two or more pointers to a ScaleGestureDetector
 * supplied from outside, while one-finger events scroll as usual. The detector is optional, and
 * until one is set every event takes the normal scroll path.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.widget.NestedScrollView;

public final class PinchToZoomNestedScrollView extends NestedScrollView {
    public PinchToZoomNestedScrollView(Context context) {
        super(context);
    }

    public PinchToZoomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinchToZoomNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Multi-touch events go to the scale detector before the view or its children see them.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is returned as is and super is skipped, so while two fingers are
        // down neither scrolling nor the children receive the event.
        if (ev != null && this.scaleGestureDetector != null && ev.getPointerCount() > 1) {
            return this.scaleGestureDetector.onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public final ScaleGestureDetector getScaleGestureDetector() {
        return this.scaleGestureDetector;
    }

    public final void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
        this.scaleGestureDetector = scaleGestureDetector;
    }

    public ScaleGestureDetector scaleGestureDetector;
}
