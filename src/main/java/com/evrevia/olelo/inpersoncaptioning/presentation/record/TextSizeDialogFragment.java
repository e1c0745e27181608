/*
 * Bottom sheet with a slider for choosing caption text size; it reports every slider value to an
 * optional callback and closes from its close button. newInstance stores the starting size in the
 * fragment arguments, and onViewCreated applies it to the slider before attaching the change
 * listener.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.evrevia.olelo.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TextSizeDialogFragment extends BottomSheetDialogFragment {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    public Function1<? super Float, Unit> onSizeChangedCallback;

    /**
     * Looked up on every call through requireView, so it works only between view creation and
     * destruction.
     */
    public final MaterialButton getCloseButton() {
        View closeButton = this.requireView().findViewById(R.id.btn_close);
        return (MaterialButton)closeButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_text_size, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getCloseButton().setOnClickListener((View v) -> {
            dismissOnClick(this, v);
        });
        Bundle args = this.getArguments();
        if (args != null) {
            // The default of 15 applies only when arguments exist without this key; with no
            // arguments the slider keeps its layout value. Material's Slider rejects a value
            // outside its range or off its step.
            float textSize = args.getFloat("text_size", 15.0F);
            this.getSlider().setValue(textSize);
        }

        // Attached after the initial setValue, so restoring the starting size does not fire the
        // callback.
        this.getSlider().addOnChangeListener((Slider.OnChangeListener)(Slider v, float value, boolean fromUser) -> {
            onSliderChanged(this, v, value, fromUser);
        });
    }

    public final Slider getSlider() {
        View slider = this.requireView().findViewById(R.id.slider);
        return (Slider)slider;
    }

    public final void setOnSizeChangedListener(Function1<? super Float, Unit> onSizeChangedCallback) {
        this.onSizeChangedCallback = onSizeChangedCallback;
    }

    public static final void dismissOnClick(TextSizeDialogFragment fragment, View it) {
        fragment.dismiss();
    }

    /**
     * Forwards both user drags and programmatic changes, since fromUser is not checked.
     */
    public static final void onSliderChanged(TextSizeDialogFragment fragment, Slider slider, float value, boolean fromUser) {
        Function1<? super Float, Unit> callback = fragment.onSizeChangedCallback;
        if (callback != null) {
            callback.invoke(value);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public static TextSizeDialogFragment newInstance(float textSize) {
            TextSizeDialogFragment instance = new TextSizeDialogFragment();
            Bundle args = new Bundle();
            // Kept in the arguments so the size survives fragment recreation.
            args.putFloat("text_size", textSize);
            instance.setArguments(args);
            return instance;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
