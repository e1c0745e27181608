/*
 * A text field for verification codes that, after its first layout and only when the system font
 * scale is above 1.0, passes TextSizeAdjuster.resize the minimum and normal code text sizes and
 * its own width. It also wraps the keyboard's input connection so that committed codes go to
 * whichever CodeCommitCallback is assigned at that moment. The layout listener and the connection
 * wrapper work independently. Apart from the view itself, the only state they share is
 * commitCallback, which the wrapper reads on every commit.
 */
package com.evrevia.olelo.customviews.codefield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.material.textfield.TextInputEditText;
import com.evrevia.olelo.R;

import androidx.core.view.inputmethod.InputConnectionCompat;

import app.core.TextSizeAdjuster;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CodeField extends TextInputEditText {
    /**
     * This may be null or replaced at any time, and a code committed while it is null is dropped.
     */
    public CodeCommitCallback commitCallback;

    public CodeField(Context context) {
        this(context, null, 2, null);
    }

    public CodeField(Context context, AttributeSet attributeSet, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of the mask marks the attribute set as defaulted, so the one-argument constructor,
        // which passes 2, ends up with a null AttributeSet.
        this(context, (i & 2) != 0 ? null : attributeSet);
    }

    public CodeField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the resize runs only once, after the first
                // layout, when getWidth returns the measured width instead of 0.
                CodeField.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // shrink the code text when a large system font scale is active
                if (CodeField.this.getResources().getConfiguration().fontScale > 1.0f) {
                    TextSizeAdjuster.Companion.resize(CodeField.this, CodeField.this.getResources().getDimension(R.dimen.verification_code_text_size_min), CodeField.this.getResources().getDimension(R.dimen.verification_code_text_size), 0.2f, CodeField.this.getWidth());
                }
            }
        });
    }

    public final CodeCommitCallback getCommitCallback() {
        return this.commitCallback;
    }

    public final void setCommitCallback(CodeCommitCallback codeCommitCallback) {
        this.commitCallback = codeCommitCallback;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection != null) {
            // The callback is looked up on each commit instead of being captured here, so a
            // callback set after the keyboard connects still receives codes; if super returns
            // null, null is returned unwrapped.
            connection = new CodeInputConnection(InputConnectionCompat.createWrapper(this, connection, outAttrs), false, new CodeCommitCallback() {
                @Override
                public void onCodeCommitted(String[] code) {
                    CodeCommitCallback commitCallback;
                    commitCallback = CodeField.this.getCommitCallback();
                    if (commitCallback != null) {
                        commitCallback.onCodeCommitted(code);
                    }
                }
            }, 2, null);
        }
        return connection;
    }
}
