/*
 * Shows caption presets as a horizontal strip of tiles that behave as a single-choice group.
 * setPresets rebuilds one BubblePresetView per preset and checks those equal to the active one.
 * Every tile click is routed to onPresetClicked, which unchecks all tiles, checks the clicked one
 * and notifies the listener.
 */
package com.evrevia.olelo.customviews.bubblepresets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrevia.olelo.R;

import java.util.ArrayList;
import java.util.List;

import app.core.CaptionPreset;

public class BubblePresetsView extends HorizontalScrollView {

    public interface OnPresetSelectedListener {
        void onPresetSelected(CaptionPreset preset);
    }

    public LinearLayout presetContainer;

    public List<CaptionPreset> presets;
    /**
     * Mirrors the tiles added to presetContainer so onPresetClicked can uncheck them all;
     * setPresets keeps the two in step.
     */
    public final List<BubblePresetView> presetViews = new ArrayList<>();

    public OnPresetSelectedListener listener;

    public BubblePresetsView(Context context) {
        super(context);
        initViews();
    }

    public BubblePresetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BubblePresetsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_bubble_presets, this);
        presetContainer = (LinearLayout) findViewById(R.id.ll_presets);
    }

    public final void onPresetClicked(View presetView) {
        // The tile's own performClick has already toggled it before this runs, so clearing every
        // tile and then checking the clicked one fixes the end state: an already checked tile is
        // toggled to false, then set back to true here.
        for (BubblePresetView bubblePresetView : presetViews) {
            bubblePresetView.setChecked(false);
        }

        BubblePresetView bubblePresetView = (BubblePresetView) presetView;
        bubblePresetView.setChecked(true);

        // The listener is optional; the checked state still updates without one.
        if (listener != null) {
            listener.onPresetSelected(bubblePresetView.getPreset());
        }
    }

    public void setOnPresetSelected(OnPresetSelectedListener onPresetSelected) {
        this.listener = onPresetSelected;
    }

    /**
    * @param  presets  The preset list to be shown
    * @param  active   The current preset in use
    */
    public void setPresets(List<CaptionPreset> presets, CaptionPreset active) {
        // Keeps the caller's list reference rather than a copy.
        this.presets = presets;

        // Clearing both the container and presetViews before re-adding keeps them matching, so
        // earlier tiles are neither shown nor unchecked on later clicks.
        presetContainer.removeAllViews();
        presetViews.clear();
        for (CaptionPreset preset : presets) {
            BubblePresetView bubblePresetView = new BubblePresetView(getContext());
            bubblePresetView.bind(preset);
            // Checks every tile whose preset equals active under CaptionPreset.equals; if none
            // matches, including a null active, no tile starts checked.
            bubblePresetView.setChecked(preset.equals(active));
            bubblePresetView.setOnClickListener(this::onPresetClicked);
            presetViews.add(bubblePresetView);
            presetContainer.addView(bubblePresetView);
        }
    }
}
