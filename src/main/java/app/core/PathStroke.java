/*
 * Drawable path node that builds a fill path from a list of segments, derives a stroke path from
 * it by trimming, and draws that stroke path with an optional fill brush and an optional stroke
 * brush. Setters mark three dirty flags and call invalidate(), and draw() rebuilds only what is
 * dirty. A segment change rebuilds both paths, a trim change rebuilds only the stroke path, and a
 * width, cap, join or miter change makes a new StrokeStyle. The PathMeasure used for trimming is
 * created on first use.
 */
package app.core;

import java.util.List;

public final class PathStroke extends PathBase {

    public Brush fillBrush;
    public float strokeWidth;
    public Brush strokeBrush;
    public StrokeStyle strokeStyle;
    public String label = "";
    public float alpha = 1.0f;
    public List<? extends PathSegment> segments = PathDefaults.emptySegments();
    public int fillType = PathDefaults.defaultFillType();
    public float strokeAlpha = 1.0f;
    public int cap = PathDefaults.defaultCap();
    public int join = PathDefaults.defaultJoin();
    public float miterLimit = 4.0f;
    public float trimStart;
    public float trimEnd = 1.0f;
    public float trimOffset;
    /**
     * All three dirty flags start true, so the first draw builds both paths and a stroke style.
     */
    public boolean pathDirty = true;
    public boolean strokeStyleDirty = true;
    public boolean trimDirty = true;
    public final Path fillPath = PathFactory.create();
    public final Path strokePath = PathFactory.create();
    /**
     * LazyThreadSafetyMode.NONE creates the measure without synchronization, so it must only be
     * touched from one thread.
     */
    public final LazyValue<PathMeasure> measureLazy = LazyFactory.lazy(LazyThreadSafetyMode.NONE, DefaultMeasureFactory.INSTANCE);
    public final PathBuilder pathBuilder = new PathBuilder();

    public PathStroke() {
        super(null);
    }

    @Override
    public void draw(DrawScope drawScope) {
        StrokeStyle nextStyle;
        Intrinsics.checkNotNullParameter(drawScope, "<this>");
        // pathDirty wins because rebuildFillPath already ends by calling rebuildStrokePath. Both
        // flags are then cleared, whichever branch ran.
        if (this.pathDirty) {
            rebuildFillPath();
        } else if (this.trimDirty) {
            rebuildStrokePath();
        }
        this.pathDirty = false;
        this.trimDirty = false;
        Brush fillBrush = this.fillBrush;
        if (fillBrush != null) {
            // The fill is drawn with strokePath, so trimming shortens the filled shape as well as
            // the outline.
            DrawScope.drawPath(drawScope, this.strokePath, fillBrush, this.alpha, null, null, 0, 56, null);
        }
        Brush strokeBrush = this.strokeBrush;
        if (strokeBrush != null) {
            StrokeStyle style = this.strokeStyle;
            // The cached StrokeStyle is reused until width, miter limit, cap or join changes, so
            // an unchanged stroke allocates nothing per frame.
            if (this.strokeStyleDirty || style == null) {
                nextStyle = new StrokeStyle(this.strokeWidth, this.miterLimit, this.cap, this.join, null, 16, null);
                this.strokeStyle = nextStyle;
                this.strokeStyleDirty = false;
            } else {
                nextStyle = style;
            }
            DrawScope.drawPath(drawScope, this.strokePath, strokeBrush, this.strokeAlpha, nextStyle, null, 0, 48, null);
        }
    }

    public final PathMeasure getMeasure() {
        return this.measureLazy.getValue();
    }

    public final void setFillBrush(Brush brush) {
        this.fillBrush = brush;
        invalidate();
    }

    public final void setAlpha(float f) {
        this.alpha = f;
        invalidate();
    }

    public final void setLabel(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.label = value;
        invalidate();
    }

    public final void setSegments(List<? extends PathSegment> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.segments = value;
        this.pathDirty = true;
        invalidate();
    }

    public final void setFillType(int i) {
        this.fillType = i;
        // Applied straight to strokePath, the path both brushes draw, without marking any path
        // dirty.
        this.strokePath.setFillType(i);
        invalidate();
    }

    public final void setStrokeBrush(Brush brush) {
        this.strokeBrush = brush;
        invalidate();
    }

    public final void setStrokeAlpha(float f) {
        this.strokeAlpha = f;
        invalidate();
    }

    public final void setCap(int i) {
        this.cap = i;
        this.strokeStyleDirty = true;
        invalidate();
    }

    public final void setJoin(int i) {
        this.join = i;
        this.strokeStyleDirty = true;
        invalidate();
    }

    public final void setMiterLimit(float f) {
        this.miterLimit = f;
        this.strokeStyleDirty = true;
        invalidate();
    }

    public final void setStrokeWidth(float f) {
        this.strokeWidth = f;
        this.strokeStyleDirty = true;
        invalidate();
    }

    public final void setTrimEnd(float f) {
        // Setting an equal value returns early, so no rebuild or invalidate is triggered.
        if (!(this.trimEnd == f)) {
            this.trimEnd = f;
            this.trimDirty = true;
            invalidate();
        }
    }

    public final void setTrimOffset(float f) {
        if (!(this.trimOffset == f)) {
            this.trimOffset = f;
            this.trimDirty = true;
            invalidate();
        }
    }

    public final void setTrimStart(float f) {
        if (!(this.trimStart == f)) {
            this.trimStart = f;
            this.trimDirty = true;
            invalidate();
        }
    }

    public final void rebuildFillPath() {
        this.pathBuilder.reset();
        this.fillPath.reset();
        this.pathBuilder.build(this.segments).appendTo(this.fillPath);
        rebuildStrokePath();
    }

    @Override
    public String toString() {
        return this.fillPath.toString();
    }

    public final void rebuildStrokePath() {
        this.strokePath.reset();
        // The untrimmed case copies fillPath directly and never creates the PathMeasure.
        if (this.trimStart == 0.0f && this.trimEnd == 1.0f) {
            Path.set$default(this.strokePath, this.fillPath, 0, 2, null);
            return;
        }
        getMeasure().setPath(this.fillPath, false);
        float len = getMeasure().getLength();
        // trimOffset shifts both ends, and % 1.0f wraps each into a fraction of the length.
        // Example: with trimStart 0.5, trimEnd 0.9, offset 0.3 and length 200, the start is 0.8 *
        // 200 = 160 and the end is 0.2 * 200 = 40, so the path is drawn from 160 to 200 and then
        // from 0 to 40.
        float offset = ((this.trimStart + this.trimOffset) % 1.0f) * len;
        float end = ((this.trimEnd + this.trimOffset) % 1.0f) * len;
        // The trimmed range wraps past the path's end
        if (offset > end) {
            getMeasure().getSegment(offset, len, this.strokePath, true);
            getMeasure().getSegment(0.0f, end, this.strokePath, true);
            return;
        }
        getMeasure().getSegment(offset, end, this.strokePath, true);
    }
}
