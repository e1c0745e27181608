package com.evrevia.olelo.customviews.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;
import android.widget.EditText;

import app.core.Callback1;
import app.core.UnitValue;

/**
 * An EditText that forwards autofilled text to a listener; the address views use it to receive a
 * state.
 */
public final class HiddenStateEditText extends EditText {

	public Callback1<? super String, UnitValue> autoFillListener;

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
			// A null value reaches the listener as null. The listener runs before the field
			// applies the value itself.
			CharSequence state = (value == null) ? null : value.getTextValue();
			autoFillListener.invoke ((state == null) ? null : state.toString());
		}
		super.autofill(value);
	}

	public final Callback1<String, UnitValue> getOnAutoFill() {
		return (Callback1<String, UnitValue>) autoFillListener;
	}

	public final void setOnAutoFill(Callback1<? super String, UnitValue> onAutoFill) {
		autoFillListener = onAutoFill;
	}

}
