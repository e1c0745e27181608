/*
 * Lets the platform autofill framework treat a spinner as a text field: it reports the selected
 * item's text and, when autofilled, selects the first adapter item equal to the supplied text.
 */
package com.evrevia.olelo.customviews.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;
import android.widget.Spinner;

import kotlin.jvm.internal.Intrinsics;

public final class StateSpinner extends Spinner {
   public StateSpinner(Context context) {
      super(context);
   }

   public StateSpinner(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public StateSpinner(Context context, AttributeSet attrs, int defaultStyleAttr) {
      super(context, attrs, defaultStyleAttr);
   }

   /**
    * 1 and 0 are View.AUTOFILL_TYPE_TEXT and View.AUTOFILL_TYPE_NONE, so a disabled spinner opts
    * out of autofill.
    */
   public int getAutofillType() {
      byte type;
      if (this.isEnabled()) {
         type = 1;
      } else {
         type = 0;
      }

      return type;
   }

   public AutofillValue getAutofillValue() {
      // Only the first item's type is checked; the selected item is still turned into text with
      // toString.
      if (!this.isEnabled() || this.getAdapter().getCount() <= 0 || !(this.getAdapter().getItem(0) instanceof CharSequence)) {
         return null;
      }
      Object item = this.getAdapter().getItem(this.getSelectedItemPosition());
      return AutofillValue.forText(item != null ? item.toString() : null);
   }

   /**
    * Ignored when disabled, when the value is not text or when the adapter is empty. The search
    * stops at the first equal item; with no match the selection stays as it was.
    */
   public void autofill(AutofillValue value) {
      if (this.isEnabled()) {
         boolean isText = false;
         if (value != null && true == value.isText()) {
            isText = true;
         }

         if (isText && this.getAdapter().getCount() > 0) {
            int count = this.getAdapter().getCount();
            int lastIndex = count - 1;
            if (0 <= lastIndex) {
               int i = 0;

               while(true) {
                  if (Intrinsics.areEqual(this.getAdapter().getItem(i), value.getTextValue())) {
                     this.setSelection(i);
                     break;
                  }

                  if (i == lastIndex) {
                     break;
                  }

                  ++i;
               }
            }
         }
      }

   }
}
