/*
 * Stand-in for the IndexFastScrollRecyclerView library's list (not served): a RecyclerView that draws
 * an index bar of its adapter's sections (when the adapter is a SectionIndexer) along its right edge,
 * in the colours, size, stroke and transparency set on it, and scrolls to a section when the bar is
 * touched, highlighting the touched letter.
 */
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float textSizeSp = 12;
    private int textColor = Color.WHITE;
    private int barColor = Color.BLACK;
    private int strokeWidthDp = 2;
    private boolean strokeVisible = true;
    private int strokeColor = Color.BLACK;
    private int highlightTextColor = Color.BLACK;
    private boolean highlightVisible;
    private float transparentValue = 0.6f;
    private boolean barVisible = true;
    private int touchedSection = -1;

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    /**
     * attrs go to RecyclerView only; the library reads its index bar attributes from XML (such as
     * setIndexTextSize), but this stub ignores them and starts from the field defaults.
     */
    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexTextSize(int sizeSp) {
        textSizeSp = sizeSp;
        invalidate();
    }

    public void setIndexBarTextColor(@ColorRes int color) {
        textColor = ContextCompat.getColor(getContext(), color);
        invalidate();
    }

    public void setIndexBarColor(@ColorRes int color) {
        barColor = ContextCompat.getColor(getContext(), color);
        invalidate();
    }

    public void setIndexBarStrokeWidth(int widthDp) {
        strokeWidthDp = widthDp;
        invalidate();
    }

    public void setIndexBarStrokeVisibility(boolean visible) {
        strokeVisible = visible;
        invalidate();
    }

    public void setIndexBarStrokeColor(String color) {
        strokeColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexbarHighLightTextColor(@ColorRes int color) {
        highlightTextColor = ContextCompat.getColor(getContext(), color);
        invalidate();
    }

    public void setIndexBarHighLightTextVisibility(boolean visible) {
        highlightVisible = visible;
        invalidate();
    }

    public void setIndexBarTransparentValue(float value) {
        transparentValue = value;
        invalidate();
    }

    public void setIndexBarVisibility(boolean visible) {
        barVisible = visible;
        invalidate();
    }

    private Object[] sections() {
        Adapter<?> adapter = getAdapter();
        if (!barVisible || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    private float px(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /** Places the bar at the right edge, as wide as two letters and as tall as the list less margins. */
    private void layoutBar() {
        float margin = px(8, TypedValue.COMPLEX_UNIT_DIP);
        float width = px(textSizeSp, TypedValue.COMPLEX_UNIT_SP) * 2;
        bar.set(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        layoutBar();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(barColor);
        paint.setAlpha(Math.round(255 * transparentValue));
        canvas.drawRect(bar, paint);
        if (strokeVisible && strokeWidthDp > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(px(strokeWidthDp, TypedValue.COMPLEX_UNIT_DIP));
            paint.setColor(strokeColor);
            canvas.drawRect(bar, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(px(textSizeSp, TypedValue.COMPLEX_UNIT_SP));
        paint.setTextAlign(Paint.Align.CENTER);
        float step = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(highlightVisible && i == touchedSection ? highlightTextColor : textColor);
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * i + (step + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onBar(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections != null && (touchedSection >= 0 || onBar(event))) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int section = (int) ((event.getY() - bar.top) / (bar.height() / sections.length));
                    touchedSection = Math.max(0, Math.min(sections.length - 1, section));
                    scrollToPosition(((SectionIndexer) getAdapter()).getPositionForSection(touchedSection));
                    invalidate();
                    return true;
                default:
                    touchedSection = -1;
                    invalidate();
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean onBar(MotionEvent event) {
        if (sections() == null) {
            return false;
        }
        layoutBar();
        return bar.contains(event.getX(), event.getY());
    }
}
