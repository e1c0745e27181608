/*
 * Wraps a code entry field in a Material outlined box and layers a second outlined layout over it,
 * which only setOutline shows. Error state is signalled by setting a single space as the error
 * text, which highlights the box without a readable message, and hasError reads that marker back.
 * A hidden second field mirrors whether the visible text is empty. Focus targets for the code
 * field and narrower side margins at large font scales are set once in init.
 */
package com.evrevia.olelo.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.evrevia.olelo.R;
import com.evrevia.olelo.customviews.codefield.CodeField;

import java.util.Objects;


public class OutlinedTextInputView extends RelativeLayout {
    public TextInputLayout outlinedLayout;
    public CodeField codeInput;
    public CodeField hiddenEditText;
    public TextInputLayout codeInputLayout;
    /**
     * Zero means no focus target was given; init applies only nonzero ids to the code field.
     */
    public int leftFocusId;
    public int forwardFocusId;

    /**
     * Only this exact one-space error counts as an error in hasError; noError, the empty string,
     * clears it.
     */
    public final String errorMarker = " ";
    public final String noError = "";

    public OutlinedTextInputView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public OutlinedTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public OutlinedTextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.outlined_text_input_layout, this, true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlinedTextInputView, defStyleAttr, defStyleRes);

            // Attribute 1 holds the next-left focus id, attribute 0 the next-forward focus id
            leftFocusId = a.getResourceId(1, 0);
            forwardFocusId = a.getResourceId(0, 0);

            a.recycle();
        }
        outlinedLayout = (TextInputLayout)findViewById(R.id.hidden_blue_outlined_layout);
        codeInputLayout = (TextInputLayout)findViewById(R.id.code_input_layout);
        codeInput = (CodeField)findViewById(R.id.code_input);
        hiddenEditText = (CodeField) findViewById(R.id.hidden_edit_text);
        // Hide the blue outlined layout and show the code input layout by default
        outlinedLayout.setVisibility(View.INVISIBLE);
        codeInputLayout.setVisibility(View.VISIBLE);
        // Error display must be enabled for setError text to take effect, and the default error
        // icon is dropped.
        codeInputLayout.setErrorEnabled(true);
        codeInputLayout.setErrorIconDrawable(null);
        if (leftFocusId != 0) {
            codeInput.setNextFocusLeftId(leftFocusId);
        }
        if (forwardFocusId != 0) {
            codeInput.setNextFocusForwardId(forwardFocusId);
        }

        // Narrow the side margins of both layouts for large font scales
        float fontScale = getResources().getConfiguration().fontScale;
        if (fontScale > 1f) {
            float scale = context.getResources().getDisplayMetrics().density;
            // Margins are converted from dp to pixels. On a density 2.0 screen, font scale 1.2
            // gives (int)(2 * 2.0) = 4 px per side, and font scale 1.5 gives 2 px.
            int leftMargin = (int) (2 * scale);
            if (fontScale > 1.4f) {
                leftMargin = (int) (1 * scale);
            }
            RelativeLayout.LayoutParams outlinedLayoutParams = (RelativeLayout.LayoutParams)outlinedLayout.getLayoutParams();
            RelativeLayout.LayoutParams codeInputLayoutParams = (RelativeLayout.LayoutParams)codeInputLayout.getLayoutParams();
            outlinedLayoutParams.setMargins(leftMargin,0, leftMargin,0);
            codeInputLayoutParams.setMargins(leftMargin,0, leftMargin,0);
        }
    }

    public boolean isInputEmpty() {
        // Throws NullPointerException if the field's text is null; an empty string counts as
        // empty.
        return TextUtils.isEmpty(Objects.requireNonNull(codeInput.getText()).toString());
    }

    public boolean hasError() {
        // With no error set, getError is null and String.valueOf turns it into "null", so the
        // result is false; only the exact one-space marker yields true.
        return TextUtils.equals(String.valueOf(codeInputLayout.getError()), errorMarker);
    }

    public void clear() {
        codeInput.setText("");
        hiddenEditText.setText("");
        // setText("") would put a space in the hidden field, but clear leaves it empty.
        setError(false);
        outlinedLayout.setVisibility(INVISIBLE);
    }

    public CodeField getEditText() {
       return codeInput;
    }

    public void setError(boolean isError) {
        if (isError) {
            // set the error that is invisible to highlight the input box
            codeInputLayout.setError(errorMarker);
        } else {
            // Clear or remove the error to show no error
            codeInputLayout.setError(noError);
        }
    }

    public void setOutline(boolean isOutlined) {
        if (isOutlined) {
            // Clear the error and show the outline
            setError(false);
            outlinedLayout.setVisibility(VISIBLE);
            hiddenEditText.setText("");
        } else {
            // Hide the outline
            outlinedLayout.setVisibility(INVISIBLE);
            hiddenEditText.setText("");
        }
    }

    /**
     * Setting the hidden edit text to " " or "" depending on if the
     * given text is empty or not.
     */
    public void setText(String text) {
        codeInput.setText(text);

        if (TextUtils.isEmpty(text)) {
            hiddenEditText.setText(" ");
        }
        else {
            hiddenEditText.setText("");
        }
    }
}
