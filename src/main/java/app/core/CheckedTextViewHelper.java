/*
 * Holds the check-mark tint state of a CheckedTextView and applies it to the view. loadAttributes
 * reads the check mark drawable and the tint attributes from XML, then passes the tint values to
 * CheckMarkCompat. The setters record a tint list or mode, mark it as set and apply it again.
 * applyCheckMarkTint wraps and mutates the current check mark, so that tinting it does not change
 * other users of the same drawable, then sets it back on the view.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

public class CheckedTextViewHelper {
    public final CheckedTextView checkedTextView;
    public ColorStateList checkMarkTintList = null;
    public PorterDuff.Mode checkMarkTintMode = null;
    /**
     * These flags separate a tint that was never set from one set to null, so an explicit null
     * still reaches DrawableCompat and clears the tint.
     */
    public boolean hasCheckMarkTintList = false;
    public boolean hasCheckMarkTintMode = false;
    public boolean skipNextApply;
    public CheckedTextViewHelper( CheckedTextView checkedTextView) {
        this.checkedTextView = checkedTextView;
    }

    public void applyCheckMarkTint() {
        Drawable drawable = CheckMarkCompat.getCheckMarkDrawable(this.checkedTextView);
        // If there is no check mark drawable, or no tint list or mode was ever set, the view is
        // left untouched.
        if (drawable != null && (this.hasCheckMarkTintList || this.hasCheckMarkTintMode)) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            if (this.hasCheckMarkTintList) {
                DrawableCompat.setTintList(drawable, this.checkMarkTintList);
            }

            if (this.hasCheckMarkTintMode) {
                DrawableCompat.setTintMode(drawable, this.checkMarkTintMode);
            }

            // The wrapped copy starts without the view's state. It is given the current drawable
            // state before being set, or it would show its default state until the next state
            // change.
            if (drawable.isStateful()) {
                drawable.setState(this.checkedTextView.getDrawableState());
            }

            this.checkedTextView.setCheckMarkDrawable(drawable);
        }
    }

    public ColorStateList getCheckMarkTintList() {
        return this.checkMarkTintList;
    }

    public PorterDuff.Mode getCheckMarkTintMode() {
        return this.checkMarkTintMode;
    }

    public void loadAttributes( AttributeSet attrs, int defStyleAttr) {
        Context context = this.checkedTextView.getContext();
        int[] styleable = StyleableIds.CheckedTextView;
        TypedArrayWrapper attributes = TypedArrayWrapper.obtain(context, attrs, styleable, defStyleAttr, 0);
        View checkedTextView = this.checkedTextView;
        ViewCompat.saveAttributeDataForStyleable(checkedTextView, checkedTextView.getContext(), styleable, attrs, attributes.getTypedArray(), defStyleAttr, 0);

        // The typed array is recycled in the finally block even if reading throws, so it must not
        // be used after this method returns.
        try {
            int value;
            if (attributes.hasValue(StyleableIds.CheckedTextView_checkMarkCompat)) {
                value = attributes.getResourceId(StyleableIds.CheckedTextView_checkMarkCompat, 0);
                if (value != 0) {
                    try {
                        CheckedTextView checkedTextView2 = this.checkedTextView;
                        checkedTextView2.setCheckMarkDrawable(AppCompatResources.getDrawable(checkedTextView2.getContext(), value));
                        // value is reused here as a flag. 1 means the compat check mark was set,
                        // and 0 means that attribute was absent, zero or not found.
                        value = 1;
                    } catch (Resources.NotFoundException e) {
                        // A missing resource is swallowed so the platform check mark can be tried
                        // instead.
                        value = 0;
                    }
                } else {
                    value = 0;
                }
            } else {
                value = 0;
            }

            // Fall back to the platform check mark when the compat one was not set
            if (value == 0 && attributes.hasValue(StyleableIds.CheckedTextView_android_checkMark)) {
                value = attributes.getResourceId(StyleableIds.CheckedTextView_android_checkMark, 0);
                if (value != 0) {
                    CheckedTextView checkedTextView3 = this.checkedTextView;
                    checkedTextView3.setCheckMarkDrawable(AppCompatResources.getDrawable(checkedTextView3.getContext(), value));
                }
            }

            if (attributes.hasValue(StyleableIds.CheckedTextView_checkMarkTint)) {
                CheckMarkCompat.setCheckMarkTintList(this.checkedTextView, attributes.getColorStateList(StyleableIds.CheckedTextView_checkMarkTint));
            }

            if (attributes.hasValue(StyleableIds.CheckedTextView_checkMarkTintMode)) {
                // A default of -1 and a null fallback mode are passed to TintModeParser.
                CheckMarkCompat.setCheckMarkTintMode(this.checkedTextView, TintModeParser.parseTintMode(attributes.getInt(StyleableIds.CheckedTextView_checkMarkTintMode, -1), null));
            }
        } finally {
            attributes.recycle();
        }

    }

    // Applies the tint on every other call
    public void maybeApplyCheckMarkTint() {
        // skipNextApply starts as false, so call 1 applies the tint, call 2 returns early, call 3
        // applies, and so on.
        if (this.skipNextApply) {
            this.skipNextApply = false;
            return;
        }

        this.skipNextApply = true;
        this.applyCheckMarkTint();
    }

    public void setCheckMarkTintList( ColorStateList colorStateList) {
        this.checkMarkTintList = colorStateList;
        this.hasCheckMarkTintList = true;
        // The tint is applied at once, which replaces the view's check mark with a tinted, wrapped
        // copy.
        this.applyCheckMarkTint();
    }

    public void setCheckMarkTintMode( PorterDuff.Mode mode) {
        this.checkMarkTintMode = mode;
        this.hasCheckMarkTintMode = true;
        this.applyCheckMarkTint();
    }
}
