/*
 * Shows an informational dialog built from the dialog_ssn_info layout, whose close button
 * dismisses it. When the dialog starts, its window is sized to wrap its content and centred on
 * screen.
 */
package com.evrevia.olelo.signup.step3;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.evrevia.olelo.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SSNInfoDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Passes no arguments, so the dialog carries no state of its own.
         */
        public final SSNInfoDialogFragment newInstance() {
            return new SSNInfoDialogFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent and not attached here; DialogFragment puts the returned view
        // into its dialog.
        View view = inflater.inflate(R.layout.dialog_ssn_info, (ViewGroup) null);
        Button button = (Button) view.findViewById(R.id.btn_close);
        final SSNInfoDialogFragment sSNInfoDialogFragment = this;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                SSNInfoDialogFragment.onCloseClicked(sSNInfoDialogFragment, view2);
            }
        });
        return view;
    }

    /**
     * Static helper called with the fragment captured in onCreateView; it dismisses that fragment.
     */
    public static final void onCloseClicked(SSNInfoDialogFragment sSNInfoDialogFragment, View view) {
        sSNInfoDialogFragment.dismiss();
    }

    @Override
    public void onStart() {
        Window window;
        super.onStart();
        Dialog dialog = getDialog();
        // The window exists only once the dialog does, so this runs after super.onStart and is
        // skipped when the dialog or its window is null.
        if (dialog != null && (window = dialog.getWindow()) != null) {
            // -2 is WRAP_CONTENT for both width and height, and gravity 17 is Gravity.CENTER.
            window.setLayout(-2, -2);
            window.setGravity(17);
        }
    }
}
