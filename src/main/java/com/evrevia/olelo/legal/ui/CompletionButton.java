/*
 * A MaterialButton that shows one of three looks for a legal-agreement step: not started, current,
 * or completed. Each constructor copies the compound drawables the button has right after the
 * superclass constructor, so they can be put back later. setCompleted records the completed flag
 * and swaps in a check icon. setCurrent later reads that flag when the button stops being current.
 * Call setCompleted before setCurrent(false), or the wrong "not current" style is chosen.
 */
package com.evrevia.olelo.legal.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.R;

import androidx.core.content.ContextCompat;

public final class CompletionButton extends MaterialButton {
    /**
     * Drawables copied right after super(...): indices 0 to 3 are start, top, end and bottom. Both
     * reset paths put them back in that order.
     */
    public final Drawable[] originalDrawables;
    /**
     * Read only by setCurrent(false), which uses it to choose between the done and not-started
     * styles.
     */
    public boolean completed;

    public CompletionButton(Context context) {
        super(context);
        Drawable[] compoundDrawablesRelative = getCompoundDrawablesRelative();
        this.originalDrawables = compoundDrawablesRelative;
    }

    public CompletionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Drawable[] compoundDrawablesRelative = getCompoundDrawablesRelative();
        this.originalDrawables = compoundDrawablesRelative;
    }

    public CompletionButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Drawable[] compoundDrawablesRelative = getCompoundDrawablesRelative();
        this.originalDrawables = compoundDrawablesRelative;
    }

    /**
     * true sets tints and text colours, then replaces all four drawables with a single end-side
     * check icon (0 means no drawable on that side). false only restores the copied drawables and
     * leaves colours and tints as they were, so a later setCurrent call has to restyle the button.
     */
    public final void setCompleted(boolean z) {
        this.completed = z;
        if (!z) {
            Drawable[] drawableArr = this.originalDrawables;
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableArr[0], drawableArr[1], drawableArr[2], drawableArr[3]);
            return;
        }
        setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.colors_legal_agreements_button));
        setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.sorenson_secondary_positive_button_text_enabled)));
        setTextColor(ContextCompat.getColorStateList(getContext(), R.color.colors_legal_agreements_button_title));
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_complete, 0);
    }

    /**
     * true marks the button activated with black text and black drawable tint, and does not touch
     * the drawables. false depends on completed. If completed, it keeps the current drawables (the
     * check icon) on the done teal. Otherwise it restores the copied drawables on the not-started
     * teal.
     */
    public final void setCurrent(boolean z) {
        if (!z) {
            if (this.completed) {
                setActivated(true);
                // One colour value serves both the text and the drawable tint, so the check icon
                // matches the label.
                int c2 = ContextCompat.getColor(getContext(), R.color.sorenson_secondary_positive_button_text_enabled);
                setTextColor(c2);
                setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.sorenson_teal_legal_done)));
                setCompoundDrawableTintList(ColorStateList.valueOf(c2));
                return;
            }
            setActivated(false);
            setTextColor(ContextCompat.getColorStateList(getContext(), R.color.colors_legal_agreements_button_title));
            setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.sorenson_teal_legal_not_started)));
            Drawable[] drawableArr = this.originalDrawables;
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableArr[0], drawableArr[1], drawableArr[2], drawableArr[3]);
            return;
        }
        setActivated(true);
        int c3 = ContextCompat.getColor(getContext(), R.color.sorenson_black_100percent);
        setTextColor(c3);
        setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.colors_legal_button));
        setCompoundDrawableTintList(ColorStateList.valueOf(c3));
    }
}
