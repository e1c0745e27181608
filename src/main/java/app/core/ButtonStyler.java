package app.core;

import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.evrevia.olelo.R;
import com.google.android.material.button.MaterialButton;

/**
 * Shows the on/off state of the older call screens' toggle buttons: a selected button gets the
 * accent background, an unselected one the plain one.
 */
public final class ButtonStyler {
    public static final ButtonStyler INSTANCE = new ButtonStyler();
    public static final ButtonStyler instance = INSTANCE;

    private ButtonStyler() {
    }

    /** Selects the button or not; with colored set, its background follows the state. */
    public void apply(MaterialButton button, boolean selected, boolean colored) {
        if (button == null) {
            return;
        }
        button.setSelected(selected);
        if (colored) {
            int color = selected ? R.color.sorenson_teal_80percent : R.color.sorenson_white_100percent;
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(button.getContext(), color)));
        }
    }

    /** Greys a button out, or gives it its full colour back. */
    public void setDisabledStyle(MaterialButton button, boolean disabled) {
        if (button != null) {
            button.setAlpha(disabled ? 0.4f : 1f);
        }
    }
}
