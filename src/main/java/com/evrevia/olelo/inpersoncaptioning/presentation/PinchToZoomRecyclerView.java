/*
 * Recycler view that sends touch events with two or more pointers to a pluggable
 * ScaleGestureDetector, leaving one-finger scrolling and child taps to the normal dispatch.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Intercepts multi-touch events in dispatchTouchEvent and hands them to the
 * scale gesture detector before the recycler view passes them to its children.
 */
public final class PinchToZoomRecyclerView extends RecyclerView {
    public PinchToZoomRecyclerView(Context context) {
        super(context);
    }

    public PinchToZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinchToZoomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first finger's ACTION_DOWN has one pointer and goes through super, so the detector
        // sees events only once a second pointer is down.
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

    /**
     * Null by default, in which case every event reaches super.dispatchTouchEvent.
     */
    public ScaleGestureDetector scaleGestureDetector;
}
