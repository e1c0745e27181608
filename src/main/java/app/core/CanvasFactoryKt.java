/*
 * Wraps Android canvases as draw targets: createFromImage converts an image to a bitmap and puts a
 * new Canvas over it inside a CanvasSurface, and unwrapCanvas casts a target back to CanvasSurface
 * to reach that canvas.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Canvas;

public final class CanvasFactoryKt {

    public static final Canvas sharedCanvas = new Canvas();

    public static final DrawTarget createFromImage(ImageSource image) {
        Intrinsics.checkNotNullParameter(image, "image");
        CanvasSurface drawTarget = new CanvasSurface();
        drawTarget.setCanvas(new Canvas(BitmapUtil.toBitmap(image)));
        return drawTarget;
    }

    public static final Canvas getSharedCanvas() {
        return CanvasFactoryKt.sharedCanvas;
    }

    public static final Canvas unwrapCanvas(DrawTarget target) {
        Intrinsics.checkNotNullParameter(target, "<this>");
        // Any DrawTarget that is not a CanvasSurface fails here with a ClassCastException.
        return ((CanvasSurface) target).getCanvas();
    }
}
