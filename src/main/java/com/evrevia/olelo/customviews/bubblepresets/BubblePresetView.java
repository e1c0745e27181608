/*
 * A checkable tile that previews a caption preset as four colour swatches and exposes its checked
 * flag as a drawable state, so its background drawable can style checked tiles. bind() stores the
 * preset and tints each swatch from the preset's colour string, or from a default colour resource
 * when that string is null. A click toggles the flag and refreshes the drawable state before
 * normal click handling runs.
 */
package com.evrevia.olelo.customviews.bubblepresets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.evrevia.olelo.R;

import app.core.CaptionPreset;

class BubblePresetView extends FrameLayout implements Checkable {

    /**
     * The single extra state merged into the drawable state while the tile is checked.
     */
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked,
    };

    public boolean checked = false;

    public View colorOutView;
    public View colorInView;
    public View colorTextOutView;
    public View colorTextInView;

    public CaptionPreset preset;

    public BubblePresetView(Context context) {
        super(context);
        initViews();
    }

    public BubblePresetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BubblePresetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public CaptionPreset getPreset() {
        return preset;
    }

    public final void initViews() {
        // Passing this with attachToRoot true makes the inflated layout a child of the tile, so
        // the swatch lookups below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_bubble_preset, this, true);
        colorOutView = findViewById(R.id.color_out);
        colorInView = findViewById(R.id.color_in);
        colorTextInView = findViewById(R.id.color_text_in);
        colorTextOutView = findViewById(R.id.color_text_out);
        setBackgroundResource(R.drawable.bubble_preset_background);
        // Needed so taps reach performClick, which drives the toggle.
        setClickable(true);
        setLongClickable(true);
    }

    public void bind(CaptionPreset preset) {
        this.preset = preset;

        if (preset.getBackgroundColorIn() != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise, so a malformed preset string makes bind fail.
            colorOutView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preset.getBackgroundColorIn())));
        } else {
            colorOutView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.sorenson_chat_background_color_in_1)));
        }
        if (preset.getBackgroundColorOut() != null) {
            colorInView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preset.getBackgroundColorOut())));
        } else {
            colorInView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.sorenson_chat_background_color_out_1)));
        }
        if (preset.getTextColorIn() != null) {
            colorTextInView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preset.getTextColorIn())));
        } else {
            colorTextInView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.sorenson_chat_text_color_in_1)));
        }
        if (preset.getTextColorOut() != null) {
            colorTextOutView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preset.getTextColorOut())));
        } else {
            colorTextOutView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.sorenson_chat_text_color_out_1)));
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room for the one state merged below; without it
        // mergeDrawableStates would have no space for it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new state: an
        // unchecked tile reads as checked inside its listener.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Makes the view rebuild its drawable state through onCreateDrawableState, so the
        // background updates immediately.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
