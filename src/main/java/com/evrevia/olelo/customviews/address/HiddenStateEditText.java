/*
 * An EditText that hands any autofilled text to a registered Kotlin Function1 and then lets the
 * normal autofill run. The address views register a callback on it to turn autofilled state names
 * into spinner selections.
 */
package com.evrevia.olelo.customviews.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HiddenStateEditText extends EditText {

	public Function1<? super String, Unit> autoFillListener;

	public HiddenStateEditText(Context context) {
		super(context);
	}

	public HiddenStateEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HiddenStateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void autofill(AutofillValue value) {

		// forward on the state to whatever listener
		if (autoFillListener != null) {
			// A null AutofillValue reaches the listener as null. The listener runs before
			// super.autofill, so the field itself is filled only afterwards.
			CharSequence state = (value == null) ? null : value.getTextValue();
			autoFillListener.invoke ((state == null) ? null : state.toString());
		}
		super.autofill(value);
	}

	public final Function1<String, Unit> getOnAutoFill() {
		return (Function1<String, Unit>) autoFillListener;
	}

	public final void setOnAutoFill(Function1<? super String, Unit> onAutoFill) {
		autoFillListener = onAutoFill;
	}

}
