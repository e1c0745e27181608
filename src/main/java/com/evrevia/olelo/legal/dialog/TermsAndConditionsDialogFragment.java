/*
 * Bottom sheet that shows the app's terms and conditions: onCreateView inflates the layout, and
 * onStart fills the body with the HTML terms string each time the sheet starts.
 */
package com.evrevia.olelo.legal.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import com.evrevia.olelo.R;
import com.evrevia.olelo.base.dialog.BaseBottomSheetDialogFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TermsAndConditionsDialogFragment extends BaseBottomSheetDialogFragment {
    public static final TermsAndConditionsDialogFragment.Companion Companion = new TermsAndConditionsDialogFragment.Companion((DefaultConstructorMarker)null);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the fragment's own context rather than the supplied inflater.
        View view = LayoutInflater.from(this.requireContext()).inflate(R.layout.dialog_terms_and_conditions, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        // getDialog is null when the fragment is not showing as a dialog, and the body is then
        // left empty.
        if (dialog != null) {
            AppCompatTextView body = dialog.findViewById(R.id.terms_conditions_body);

            String termsAndConditions = getString(R.string.terms_and_conditions_content);

            // Flag 2 is HtmlCompat's option for a single line break after headings.
            Spanned termsSpanned = HtmlCompat.fromHtml(termsAndConditions, 2);
            body.setText(termsSpanned);
        }

    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Takes no arguments, because the content comes entirely from resources.
         */
        public final TermsAndConditionsDialogFragment newInstance() {
            return new TermsAndConditionsDialogFragment();
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
