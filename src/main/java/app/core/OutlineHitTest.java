/*
 * Tests whether a point lies inside an Outline. Rectangles use a half-open bounds check. Rounded
 * rectangles first check bounds, then test the point against the ellipse of whichever corner box
 * it falls in, or fall back to path intersection when the radii overflow the sides. Generic
 * outlines are intersected with a tiny square around the point. The two optional Path arguments
 * let callers reuse path objects; intersectsPath creates any that are null and resets both before
 * returning.
 */
package app.core;

import kotlin.NoWhenBranchMatchedException;

public final class OutlineHitTest {

    public static final boolean containsPoint(Outline outline, float x, float y, Path reusablePath, Path tempPath) {
        boolean intersectsPath;
        Intrinsics.checkNotNullParameter(outline, "outline");
        if (outline instanceof Outline.Rectangle) {
            intersectsPath = rectContains(((Outline.Rectangle) outline).getRect(), x, y);
        } else if (outline instanceof Outline.Rounded) {
            intersectsPath = roundRectContains((Outline.Rounded) outline, x, y, reusablePath, tempPath);
        } else {
            if (!(outline instanceof Outline.Generic)) {
                // Thrown for any Outline that is neither Rectangle, Rounded nor Generic.
                throw new NoWhenBranchMatchedException();
            }
            intersectsPath = intersectsPath(((Outline.Generic) outline).getPath(), x, y, reusablePath, tempPath);
        }
        return intersectsPath;
    }

    public static final boolean intersectsPath(Path path, float f, float f2, Path reusablePath, Path tempPath) {
        // The probe square is 0.01 wide and centred on the point. For (10, 20) it spans 9.995 to
        // 10.005 by 19.995 to 20.005, and any non-empty intersection with the path counts as a
        // hit.
        Rect pixel = new Rect(f - 0.005f, f2 - 0.005f, f + 0.005f, f2 + 0.005f);
        if (reusablePath == null) {
            reusablePath = PathFactory.create();
        }
        reusablePath.addRect(pixel);
        if (tempPath == null) {
            tempPath = PathFactory.create();
        }
        tempPath.op(path, reusablePath, PathOperation.Companion.intersect());
        boolean isEmpty = tempPath.isEmpty();
        tempPath.reset();
        reusablePath.reset();
        return !isEmpty;
    }

    public static final boolean rectContains(Rect rect, float f, float f2) {
        // Left and top edges are inside, while right and bottom edges are outside. Example: with
        // right = 100, x = 100 is a miss.
        return rect.getLeft() <= f && f < rect.getRight() && rect.getTop() <= f2 && f2 < rect.getBottom();
    }

    public static final boolean roundRectContains(Outline.Rounded rounded, float f, float f2, Path reusablePath, Path tempPath) {
        float f3 = f;
        RoundRect roundRect = rounded.getRoundRect();
        // Same half-open bounds reject as rectContains, done before any corner math.
        if (f3 < roundRect.getLeft() || f3 >= roundRect.getRight() || f2 < roundRect.getTop() || f2 >= roundRect.getBottom()) {
            return false;
        }
        // When adjacent radii overflow a side, the corner-ellipse math below would not describe
        // the drawn shape, so the rounded rect is built as a path and probed instead.
        if (!isRoundRectValid(roundRect)) {
            Path roundRectPath = tempPath;
            if (tempPath == null) {
                roundRectPath = PathFactory.create();
            }
            roundRectPath.addRoundRect(roundRect);
            return intersectsPath(roundRectPath, f3, f2, reusablePath, tempPath);
        }
        // Each corner's ellipse centre is inset from its rect corner by that corner's x and y
        // radius.
        float topLeftX = roundRect.getLeft() + CornerRadiusUtils.xRadius(roundRect.getTopLeft());
        float topLeftY = roundRect.getTop() + CornerRadiusUtils.yRadius(roundRect.getTopLeft());
        float topRightX = roundRect.getRight() - CornerRadiusUtils.xRadius(roundRect.getTopRight());
        float topRightY = roundRect.getTop() + CornerRadiusUtils.yRadius(roundRect.getTopRight());
        float bottomRightX = roundRect.getRight() - CornerRadiusUtils.xRadius(roundRect.getBottomRight());
        float bottomRightY = roundRect.getBottom() - CornerRadiusUtils.yRadius(roundRect.getBottomRight());
        float bottomLeftX = roundRect.getLeft() + CornerRadiusUtils.xRadius(roundRect.getBottomLeft());
        float bottomLeftY = roundRect.getBottom() - CornerRadiusUtils.yRadius(roundRect.getBottomLeft());
        float centerX = f3;
        // A corner's ellipse is tested only when the point lies beyond that corner's centre on
        // both axes; every other point inside the bounds is a hit. Example: a rect from 0 to 100
        // with a 10x10 top-left radius has its centre at (10, 10); the point (2, 2) gives 64/100 +
        // 64/100 = 1.28 > 1, so it misses.
        return centerX < topLeftX && f2 < topLeftY ? ellipseCornerContains(f3, f2, roundRect.getTopLeft(), topLeftX, topLeftY) : centerX < bottomLeftX && f2 > bottomLeftY ? ellipseCornerContains(f3, f2, roundRect.getBottomLeft(), bottomLeftX, bottomLeftY) : centerX > topRightX && f2 < topRightY ? ellipseCornerContains(f3, f2, roundRect.getTopRight(), topRightX, topRightY) : (centerX <= bottomRightX || f2 <= bottomRightY) ? true : ellipseCornerContains(f3, f2, roundRect.getBottomRight(), bottomRightX, bottomRightY);
    }

    public static final boolean isRoundRectValid(RoundRect roundRect) {
        // Each pair of radii sharing a side must fit within that side. Example: width 100 with top
        // radii 60 and 50 sums to 110, so the rect is not valid.
        if (CornerRadiusUtils.xRadius(roundRect.getTopLeft()) + CornerRadiusUtils.xRadius(roundRect.getTopRight()) <= roundRect.getWidth() && CornerRadiusUtils.xRadius(roundRect.getBottomLeft()) + CornerRadiusUtils.xRadius(roundRect.getBottomRight()) <= roundRect.getWidth() && CornerRadiusUtils.yRadius(roundRect.getTopLeft()) + CornerRadiusUtils.yRadius(roundRect.getBottomLeft()) <= roundRect.getHeight() && CornerRadiusUtils.yRadius(roundRect.getTopRight()) + CornerRadiusUtils.yRadius(roundRect.getBottomRight()) <= roundRect.getHeight()) {
            return true;
        }
        return false;
    }

    public static final boolean ellipseCornerContains(float x, float y, long corner, float centerX, float centerY) {
        float dx = x - centerX;
        float dy = y - centerY;
        float rx = CornerRadiusUtils.xRadius(corner);
        float ry = CornerRadiusUtils.yRadius(corner);
        return ((dx * dx) / (rx * rx)) + ((dy * dy) / (ry * ry)) <= 1.0f;
    }
}
