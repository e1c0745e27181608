/*
 * Manages nested scrolling for one view. startNestedScrollForType walks up the view's parents
 * until one accepts the scroll and stores that parent for the input type; the dispatch methods
 * then forward pre-scroll, scroll and fling steps to the stored parent through ViewParentSupport.
 * Calls go start, then any number of dispatches, then stop. A dispatch made without a stored
 * parent, or while nested scrolling is disabled, returns false. touchParent holds the parent for
 * type 0 and nonTouchParent for type 1, and a lazily created two-element scratch array serves
 * callers that pass no consumed array.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollHelper {
    /**
     * Checked by start and by every dispatch; changing it here does not clear the stored parents.
     */
    public boolean nestedScrollingEnabled;
    public ViewParent nonTouchParent;
    public final View view;
    public ViewParent touchParent;
    /**
     * Shared scratch array reused across calls, so its contents are valid only until the next
     * dispatch.
     */
    public int[] tempOffsets;

    public NestedScrollHelper(View view) {
        this.view = view;
    }

    public boolean isNestedScrollingEnabled() {
        return nestedScrollingEnabled;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        // Only when scrolling was enabled, the current nested scroll is stopped through
        // ViewSupport before the flag changes, whatever the new value.
        if (nestedScrollingEnabled) {
            ViewSupport.stopNestedScroll(view);
        }
        nestedScrollingEnabled = enabled;
    }

    public boolean startNestedScroll(int axes) {
        return startNestedScrollForType(axes, 0);
    }

    public boolean startNestedScrollForType(int axes, int type) {
        // If a parent is already stored for this type, returns true without asking the ancestors
        // again.
        if (hasNestedScrollingParentForType(type)) {
            return true;
        }
        if (isNestedScrollingEnabled()) {
            ViewParent parent = view.getParent();
            // child is the ancestor just below the current parent; a parent that is not a View
            // leaves it unchanged for the next step up.
            View child = view;

            while (parent != null) {
                if (ViewParentSupport.onStartNestedScroll(parent, child, view, axes, type)) {
                    // The parent is stored before it is notified, so
                    // hasNestedScrollingParentForType already returns true during the acceptance
                    // callback.
                    setParentForType(type, parent);
                    ViewParentSupport.onNestedScrollAccepted(parent, child, view, axes, type);
                    return true;
                }

                if (parent instanceof View) {
                    child = (View) parent;
                }

                parent = parent.getParent();
            }
        }
        return false;
    }

    public void stopNestedScroll() {
        stopNestedScrollForType(0);
    }

    /**
     * Does nothing when no parent is stored; otherwise it notifies the parent and clears the slot,
     * so the next start searches again.
     */
    public void stopNestedScrollForType(int type) {
        ViewParent parent = getParentForType(type);
        if (parent != null) {
            ViewParentSupport.onStopNestedScroll(parent, view, type);
            setParentForType(type, null);
        }
    }

    public boolean hasNestedScrollingParent() {
        return hasNestedScrollingParentForType(0);
    }

    public boolean hasNestedScrollingParentForType(int type) {
        return getParentForType(type) != null;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return dispatchNestedPreScrollForType(dx, dy, consumed, offsetInWindow, 0);
    }

    /**
     * Dispatch one step of a nested pre-scrolling operation to the current nested scrolling parent.
     *
     * <p>The nested scrolling parent is offered the
     * opportunity to consume some or all of the scroll operation before the child view consumes it.
     *
     * @param dx Horizontal scroll distance in pixels
     * @param dy Vertical scroll distance in pixels
     * @param consumed Output. If not null, consumed[0] will contain the consumed component of dx
     *     and consumed[1] the consumed dy.
     * @param offsetInWindow Optional. If not null, on return this will contain the offset in local
     *     view coordinates of this view from before this operation to after it completes. View
     *     implementations may use this to adjust expected input coordinate tracking.
     * @return true if the parent consumed some or all of the scroll delta
     * @see #dispatchNestedScroll(int, int, int, int, int[])
     */
    public boolean dispatchNestedPreScrollForType(
            int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        if (!isNestedScrollingEnabled()) {
            return false;
        }

        ViewParent parent = getParentForType(type);
        if (parent == null) {
            return false;
        }

        // A zero delta skips the parent call and reports a zero offset.
        boolean consumedAny = false;
        if (dx != 0 || dy != 0) {
            int startX = 0;
            int startY = 0;
            // The window position is read before and after the parent's call. The difference tells
            // the caller how far the parent moved this view, e.g. 0,120 then 0,100 gives 0,-20.
            if (offsetInWindow != null) {
                view.getLocationInWindow(offsetInWindow);
                startX = offsetInWindow[0];
                startY = offsetInWindow[1];
            }

            // Without a caller array the shared scratch array is used, and it is zeroed so the
            // parent starts from clean values.
            if (consumed == null) {
                consumed = getTempOffsets();
            }
            consumed[0] = 0;
            consumed[1] = 0;
            ViewParentSupport.onNestedPreScroll(parent, view, dx, dy, consumed, type);

            if (offsetInWindow != null) {
                view.getLocationInWindow(offsetInWindow);
                offsetInWindow[0] -= startX;
                offsetInWindow[1] -= startY;
            }
            // True if the parent consumed any amount on either axis.
            consumedAny = consumed[0] != 0 || consumed[1] != 0;
        } else if (offsetInWindow != null) {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
        }

        return consumedAny;
    }

    /**
     * Same as {@link #dispatchNestedScrollForType(int, int, int, int, int[], int)} but also takes
     * the array that receives the consumed distances, and the result is ignored.
     */
    public void dispatchNestedScrollIgnoringResult(
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int[] offsetInWindow,
            int type,
            int[] consumed) {
        dispatchNestedScrollInternal(
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed,
                offsetInWindow,
                type,
                consumed);
    }

    /**
     * Touch-type scroll with no consumed array.
     */
    public boolean dispatchNestedScroll(
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int[] offsetInWindow) {
        return dispatchNestedScrollInternal(
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed,
                offsetInWindow,
                0,
                null);
    }

    public boolean dispatchNestedScrollForType(
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int[] offsetInWindow,
            int type) {
        return dispatchNestedScrollInternal(
                dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, null);
    }

    /**
     * Returns true whenever a parent exists and any of the four deltas is nonzero, regardless of
     * what the parent does with them.
     */
    public final boolean dispatchNestedScrollInternal(
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int[] offsetInWindow,
            int type,
            int[] consumed) {
        if (isNestedScrollingEnabled()) {
            ViewParent parent = getParentForType(type);
            if (parent == null) {
                return false;
            }

            if (dxConsumed != 0
                    || dyConsumed != 0
                    || dxUnconsumed != 0
                    || dyUnconsumed != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }

                // Only the scratch array is zeroed; a consumed array supplied by the caller is
                // passed on with its existing values.
                if (consumed == null) {
                    consumed = getTempOffsets();
                    consumed[0] = 0;
                    consumed[1] = 0;
                }

                ViewParentSupport.onNestedScroll(
                        parent,
                        view,
                        dxConsumed,
                        dyConsumed,
                        dxUnconsumed,
                        dyUnconsumed,
                        type,
                        consumed);

                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                return true;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    /**
     * Flings always use the touch-type parent, type 0.
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (isNestedScrollingEnabled()) {
            ViewParent parent = getParentForType(0);
            if (parent != null) {
                return ViewParentSupport.onNestedPreFling(parent, view, velocityX, velocityY);
            }
        }
        return false;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        if (isNestedScrollingEnabled()) {
            ViewParent parent = getParentForType(0);
            if (parent != null) {
                return ViewParentSupport.onNestedFling(parent, view, velocityX, velocityY, consumed);
            }
        }
        return false;
    }

    // Type 0 is touch input, type 1 is non-touch input (e.g. a fling).
    public final ViewParent getParentForType(int type) {
        // Any other type reads as null, so it never has a parent.
        switch (type) {
            case 0:
                return touchParent;
            case 1:
                return nonTouchParent;
        }
        return null;
    }

    /**
     * Writes for any other type are ignored.
     */
    public final void setParentForType(int type, ViewParent parent) {
        switch (type) {
            case 0:
                touchParent = parent;
                break;
            case 1:
                nonTouchParent = parent;
                break;
        }
    }

    public final int[] getTempOffsets() {
        // Created on first use and then reused.
        if (tempOffsets == null) {
            tempOffsets = new int[2];
        }
        return tempOffsets;
    }
}
