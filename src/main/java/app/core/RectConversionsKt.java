/*
 * Converts between the float rectangle type and Android Rect and RectF. toRect casts each edge to
 * int, truncating toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
 */
package app.core;

import android.graphics.Rect;
import android.graphics.RectF;

public final class RectConversionsKt
{
    public static final Rect toRect(FloatRect rect) {
        return new Rect((int) rect.getLeft(), (int) rect.getTop(), (int) rect.getRight(), (int) rect.getBottom());
    }

    public static final RectF toRectF(FloatRect rect) {
        return new RectF(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
    }

    public static final FloatRect toFloatRect(Rect rect) {
        return new FloatRect(rect.left, rect.top, rect.right, rect.bottom);
    }
}
