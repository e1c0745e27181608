package com.evrevia.olelo.customviews.codefield;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input connection of a CodeField: a text of more than one digit committed at once is handed to the
 * callback digit by digit instead of being typed into the single-digit field.
 */
public final class CodeInputConnection extends InputConnectionWrapper {
    private final CodeCommitCallback callback;

    public CodeInputConnection(InputConnection target, boolean mutable, CodeCommitCallback callback) {
        super(target, mutable);
        this.callback = callback;
    }

    public CodeInputConnection(InputConnection target, boolean mutable, CodeCommitCallback callback, int mask, DefaultConstructorMarker marker) {
        this(target, (mask & 2) != 0 ? true : mutable, callback);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (text != null && text.length() > 1 && text.toString().matches("\\d+")) {
            String[] digits = new String[text.length()];
            for (int i = 0; i < digits.length; i++) {
                digits[i] = String.valueOf(text.charAt(i));
            }
            callback.onCodeCommitted(digits);
            return true;
        }
        return super.commitText(text, newCursorPosition);
    }
}
