/*
 * Interpolates a Rect between two values for animations, optionally writing into a reused Rect.
 */
package app.core;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator<Rect> {

    public Rect rect;

    public RectEvaluator() {
    }

    @Override // android.animation.TypeEvaluator
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        int left = startValue.left;
        // Each edge moves linearly, and the int cast truncates toward zero. Example: left going
        // from 0 to 10 at fraction 0.25 gives 2.
        int newLeft = left + ((int) ((endValue.left - left) * fraction));
        int top = startValue.top;
        int newTop = top + ((int) ((endValue.top - top) * fraction));
        int right = startValue.right;
        int newRight = right + ((int) ((endValue.right - right) * fraction));
        int bottom = startValue.bottom;
        int newBottom = bottom + ((int) (fraction * (endValue.bottom - bottom)));
        // When a reusable rect is set, the same instance is mutated and returned on every call, so
        // callers must copy it to keep a value.
        Rect rect = this.rect;
        if (rect == null) {
            return new Rect(newLeft, newTop, newRight, newBottom);
        }
        rect.set(newLeft, newTop, newRight, newBottom);
        return this.rect;
    }

    public RectEvaluator(Rect rect) {
        this.rect = rect;
    }
}
