/*
 * Shows up to two address suggestions, a main one and an e911 one, each as a labelled checkbox,
 * with cancel and use-selected buttons. setAddresses stores the suggestions and hides the row of a
 * missing one. notifyChoice, reached through the static onUseSelectedClicked, reads the checkboxes
 * and hands the chosen addresses to a SuggestionCallback. Every constructor runs initViews, so the
 * views exist before any setter touches them.
 */
package com.evrevia.olelo.customviews.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrevia.olelo.R;

import app.core.SuggestionClickListener;

public class SuggestedAddressView<T> extends FrameLayout {

    public Button cancelButton;
    public Button useSelectedButton;
    public TextView mainLabel;
    public TextView e911Label;
    public CheckBox mainCheckBox;
    public CheckBox e911CheckBox;

    /**
     * Kept so notifyChoice can return the original objects rather than the text shown.
     */
    public T mainAddress;
    public T e911Address;

    public SuggestedAddressView(Context context) {
        super(context);
        initViews();
    }

    public SuggestedAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SuggestedAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_address_suggestion, this, true);

        mainLabel = findViewById(R.id.tv_address_main_label);
        e911Label = findViewById(R.id.tv_address_e911_label);
        mainCheckBox = findViewById(R.id.cb_address_main);
        e911CheckBox = findViewById(R.id.cb_address_e911);
        cancelButton = findViewById(R.id.btn_cancel);
        useSelectedButton = findViewById(R.id.btn_use_selected);
    }

    /**
     * At least one suggestion must be non-null, or an IllegalStateException is thrown. Checkbox
     * text comes from each suggestion's toString, and checked states are not reset here.
     */
    public void setAddresses(T mainSuggestion, T e911Suggestion) {
        this.mainAddress = mainSuggestion;
        this.e911Address = e911Suggestion;

        if (mainSuggestion != null && e911Suggestion != null) {
            // Both addresses available
            mainLabel.setVisibility(VISIBLE);
            mainCheckBox.setVisibility(VISIBLE);
            e911Label.setVisibility(VISIBLE);
            e911CheckBox.setVisibility(VISIBLE);

            mainCheckBox.setText(mainSuggestion.toString());
            e911CheckBox.setText(e911Suggestion.toString());
        } else if (mainSuggestion != null) {
            // Only main address available
            mainLabel.setVisibility(VISIBLE);
            mainCheckBox.setVisibility(VISIBLE);
            e911Label.setVisibility(GONE);
            e911CheckBox.setVisibility(GONE);

            mainCheckBox.setText(mainSuggestion.toString());
        } else if (e911Suggestion != null) {
            // Only e911 address available
            mainLabel.setVisibility(GONE);
            mainCheckBox.setVisibility(GONE);
            e911Label.setVisibility(VISIBLE);
            e911CheckBox.setVisibility(VISIBLE);

            e911CheckBox.setText(e911Suggestion.toString());
        } else {
            throw new IllegalStateException("Both address suggestions can't be null");
        }
    }

    public void setOnCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Replaces any earlier click listener on the use-selected button.
     */
    public void setOnUseSuggestions(SuggestionCallback<T> cb) {
        useSelectedButton.setOnClickListener(new SuggestionClickListener(this, cb));
    }

    /**
     * Static bridge to the private notifyChoice; the clicked view is passed through but not read.
     */
    public static void onUseSelectedClicked(SuggestedAddressView view, SuggestionCallback cb, View clicked) {
        view.notifyChoice(cb, clicked);
    }

    /**
     * An address is passed only if its box is checked, and ok is true when at least one is.
     * Example: main checked and e911 unchecked gives (true, main, null); nothing checked gives
     * (false, null, null).
     */
    private void notifyChoice(SuggestionCallback cb, View dialog) {
        T main = mainCheckBox.isChecked() ? mainAddress : null;
        T e911 = e911CheckBox.isChecked() ? e911Address : null;

        boolean ok = main != null || e911 != null;

        cb.onSuggestionsChosen(ok, main, e911);
    }

    public interface SuggestionCallback<T> {
        void onSuggestionsChosen(boolean ok, T main, T e911);
    }
}
