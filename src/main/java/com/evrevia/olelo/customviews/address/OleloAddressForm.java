/*
 * Presents a five-field postal address form (street, second street line, city, state, zip) from an
 * inflated layout and tracks whether the four fields counted for validity are filled. Each field's
 * edits flow through a FieldTextWatcher tagged with its wrapper id into clearErrorForId, which
 * recomputes validity, clears that field's error once it has text, and reports the overall result
 * to the FormStateListener. The state field takes no keyboard input: gaining focus fires its click
 * listener so the host can react, and the host writes a chosen value back with setStateText.
 * showErrors marks empty required fields, while getFormData and setData copy values out of and
 * into the fields.
 */
package com.evrevia.olelo.customviews.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evrevia.olelo.R;

import app.core.AddressData;
import app.core.KeyboardUtil;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OleloAddressForm extends LinearLayoutCompat {

   public static final Companion Companion = (new Companion((DefaultConstructorMarker) null));
   /**
    * Each wrapper is found by id on first access and then cached, so no lookup may run before the
    * inflate call at the end of the constructor; a null found then would be kept for good.
    */
   public final Lazy streetAddressLayoutLazy;
   public final Lazy streetAddress2LayoutLazy;
   public final Lazy cityLayoutLazy;
   public final Lazy stateLayoutLazy;
   public final Lazy zipLayoutLazy;
   /**
    * Built in attachListeners around the zip field's EditText; while it is null, setStateText
    * schedules no tap.
    */
   public OleloAddressForm.TouchSimulator touchSimulator;
   public OleloAddressForm.FormStateListener formStateListener;
   public boolean hasStreetAddress;
   public boolean hasCity;
   public boolean hasState;
   public boolean hasZip;
   /**
    * Last result of updateValidity and the value isFormValid returns; it goes stale between
    * recomputes, which happen on each field edit and in showErrors.
    */
   public boolean formValid;
   /**
    * Shared by all five watchers; the field text it receives is ignored and only the id is passed
    * on.
    */
   public final FieldTextWatcher.TextChangeListener textChangeListener;

   public OleloAddressForm(Context context, AttributeSet attr) {
      super(context, attr);
      this.streetAddressLayoutLazy = LazyKt.lazy((Function0) (new Function0() {
         public final TextInputLayout invoke() {
            return (TextInputLayout) OleloAddressForm.this.findViewById(R.id.street_address_wrapper);
         }
      }));
      this.streetAddress2LayoutLazy = LazyKt.lazy((Function0) (new Function0() {
         public final TextInputLayout invoke() {
            return (TextInputLayout) OleloAddressForm.this.findViewById(R.id.street_address_2_wrapper);
         }
      }));
      this.cityLayoutLazy = LazyKt.lazy((Function0) (new Function0() {
         public final TextInputLayout invoke() {
            return (TextInputLayout) OleloAddressForm.this.findViewById(R.id.city_wrapper);
         }
      }));
      this.stateLayoutLazy = LazyKt.lazy((Function0) (new Function0() {
         public final TextInputLayout invoke() {
            return (TextInputLayout) OleloAddressForm.this.findViewById(R.id.state_wrapper);
         }
      }));
      this.zipLayoutLazy = LazyKt.lazy((Function0) (new Function0() {
         public final TextInputLayout invoke() {
            return (TextInputLayout) OleloAddressForm.this.findViewById(R.id.zip_wrapper);
         }
      }));
      this.textChangeListener = (FieldTextWatcher.TextChangeListener) (new FieldTextWatcher.TextChangeListener() {
         public void onChange(int fieldId, String fieldText) {
            OleloAddressForm.onFieldChanged(OleloAddressForm.this, fieldId);
         }
      });
      // Inflates the layout's views into this form itself, after which the lazy lookups above can
      // find them.
      inflate(context, R.layout.olelo_address_form, this);
   }

   private final TextInputLayout getStreetAddressLayout() {
      return (TextInputLayout) this.streetAddressLayoutLazy.getValue();
   }

   private final TextInputLayout getStreetAddress2Layout() {
      return (TextInputLayout) this.streetAddress2LayoutLazy.getValue();
   }

   private final TextInputLayout getCityLayout() {
      return (TextInputLayout) this.cityLayoutLazy.getValue();
   }

   private final TextInputLayout getStateLayout() {
      return (TextInputLayout) this.stateLayoutLazy.getValue();
   }

   private final TextInputLayout getZipLayout() {
      return (TextInputLayout) this.zipLayoutLazy.getValue();
   }

   /**
    * Entry point for every text change; the id is a wrapper's id, because the watchers are created
    * with TextInputLayout ids.
    */
   public static final void onFieldChanged(OleloAddressForm form, int fieldId) {
      form.clearErrorForId(fieldId);
   }

   /**
    * Handles the city keyboard's action button. Returning true for every action id marks it
    * handled, so the default IME behaviour never runs for this field. The state field is focused
    * only after a 100 ms delay, so the focus change comes after the keyboard is dismissed; that
    * focus then fires the state click through onStateFocusChange.
    */
   public static final boolean onCityEditorAction(TextInputLayout layout, OleloAddressForm form, TextView v, int actionId, KeyEvent event) {
      Intrinsics.checkNotNullParameter(layout, "$this_apply");
      Intrinsics.checkNotNullParameter(form, "form");
      // Unspecified or "next" action: hide the keyboard and move on to the state field
      if (actionId == 0 || actionId == 5) {
         v.clearFocus();
         KeyboardUtil keyboardUtil = KeyboardUtil.INSTANCE;
         Context context = layout.getContext();
         Intrinsics.checkNotNullExpressionValue(context, "context");
         Intrinsics.checkNotNullExpressionValue(v, "v");
         keyboardUtil.hideSoftInputFromView(context, v);
         layout.postDelayed((Runnable) (new Runnable() {
            public final void run() {
               focusStateField(form);
            }
         }), 100L);
      }

      return true;
   }

   /**
    * Does nothing when the state wrapper or its EditText is missing.
    */
   public static final void focusStateField(OleloAddressForm form) {
      Intrinsics.checkNotNullParameter(form, "form");
      TextInputLayout stateLayout = form.getStateLayout();
      if (stateLayout != null) {
         EditText editText = stateLayout.getEditText();
         if (editText != null) {
            editText.requestFocus();
         }
      }

   }

   /**
    * Because the state field takes no typed input, gaining focus is turned into a click, which
    * runs the listener set by setStateViewListener, if any; losing focus does nothing.
    */
   public static final void onStateFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
         v.callOnClick();
      }

   }

   /**
    * Reads all five fields as they are now, an absent or empty field giving an empty string;
    * validity is not checked here.
    */
   public final AddressData getFormData() {
      String street = this.getFieldText(this.getStreetAddressLayout());
      String street2 = this.getFieldText(this.getStreetAddress2Layout());
      String city = this.getFieldText(this.getCityLayout());
      String state = this.getFieldText(this.getStateLayout());
      String zip = this.getFieldText(this.getZipLayout());
      return new AddressData(street, street2, city, state, zip);
   }

   public final void updateValidity() {
      String street = this.getFieldText(this.getStreetAddressLayout());
      String city = this.getFieldText(this.getCityLayout());
      String state = this.getFieldText(this.getStateLayout());
      String zip = this.getFieldText(this.getZipLayout());
      // true ^ x is plain boolean negation, so the flag is true when the text is not empty.
      this.hasStreetAddress = true ^ TextUtils.isEmpty((CharSequence) street);
      this.hasCity = true ^ TextUtils.isEmpty((CharSequence) city);
      this.hasState = true ^ TextUtils.isEmpty((CharSequence) state);
      this.hasZip = true ^ TextUtils.isEmpty((CharSequence) zip);
      this.formValid = this.hasStreetAddress && this.hasCity && this.hasState && this.hasZip;
   }

   /**
    * Unlike the other helpers, a null wrapper is not tolerated: checkNotNull throws instead of
    * returning. A missing EditText or text falls back to an empty string, never null.
    */
   public final String getFieldText(TextInputLayout layout) {
      CharSequence text = null;
      Intrinsics.checkNotNull(layout);
      EditText editText = layout.getEditText();
      if (editText != null) {
         Editable editable = editText.getText();
         if (editable != null) {
            text = (CharSequence) editable;
         }
      }

      String result;
      if (text != null) {
         result = text.toString();
         if (result != null) {
            return result;
         }
      }

      result = "";
      return result;
   }

   /**
    * Clears the hint on each inner EditText only; fields whose wrapper or EditText is absent are
    * skipped.
    */
   public final void clearHints() {
      TextInputLayout layout = this.getStreetAddressLayout();
      EditText editText = layout != null ? layout.getEditText() : null;
      if (editText != null) {
         editText.setHint((CharSequence) null);
      }

      layout = this.getStreetAddress2Layout();
      editText = layout != null ? layout.getEditText() : null;
      if (editText != null) {
         editText.setHint((CharSequence) null);
      }

      layout = this.getCityLayout();
      editText = layout != null ? layout.getEditText() : null;
      if (editText != null) {
         editText.setHint((CharSequence) null);
      }

      layout = this.getStateLayout();
      editText = layout != null ? layout.getEditText() : null;
      if (editText != null) {
         editText.setHint((CharSequence) null);
      }

      layout = this.getZipLayout();
      editText = layout != null ? layout.getEditText() : null;
      if (editText != null) {
         editText.setHint((CharSequence) null);
      }

   }

   /**
    * Gives every field a watcher that routes edits to clearErrorForId, plus special handling for
    * city (action button), state (no keyboard, focus turned into click) and zip (tap simulator).
    * Calling it twice would add a second watcher to each field and double every change
    * notification.
    */
   @SuppressLint("ClickableViewAccessibility")
   public final void attachListeners() {
      TextInputLayout streetLayout = this.getStreetAddressLayout();
      if (streetLayout != null) {
         EditText editText = streetLayout.getEditText();
         if (editText != null) {
            // The watcher carries the wrapper's id, not the EditText's, because clearErrorForId
            // matches against wrapper ids.
            FieldTextWatcher streetWatcher = new FieldTextWatcher(streetLayout.getId(), this.textChangeListener);
            editText.addTextChangedListener((TextWatcher) streetWatcher);
         }
      }

      TextInputLayout road2Layout = this.getStreetAddress2Layout();
      if (road2Layout != null) {
         EditText editText = road2Layout.getEditText();
         if (editText != null) {
            FieldTextWatcher street2Watcher = new FieldTextWatcher(road2Layout.getId(), this.textChangeListener);
            editText.addTextChangedListener((TextWatcher) street2Watcher);
         }
      }

      TextInputLayout cityLayout = this.getCityLayout();
      if (cityLayout != null) {
         EditText editText = cityLayout.getEditText();
         if (editText != null) {
            FieldTextWatcher cityWatcher = new FieldTextWatcher(cityLayout.getId(), this.textChangeListener);
            editText.addTextChangedListener((TextWatcher) cityWatcher);
            editText.setOnEditorActionListener((android.widget.TextView.OnEditorActionListener) (new android.widget.TextView.OnEditorActionListener() {
               public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                  return onCityEditorAction(cityLayout, OleloAddressForm.this, v, actionId, event);
               }
            }));
         }
      }

      TextInputLayout stateTil = this.getStateLayout();
      if (stateTil != null) {
         EditText editText = stateTil.getEditText();
         if (editText != null) {
            // No soft keyboard for the state field; it is picked via a click
            editText.setInputType(0);
            FieldTextWatcher stateWatcher = new FieldTextWatcher(stateTil.getId(), this.textChangeListener);
            editText.addTextChangedListener((TextWatcher) stateWatcher);
            editText.setOnFocusChangeListener((android.view.View.OnFocusChangeListener) (new android.view.View.OnFocusChangeListener() {
               public final void onFocusChange(View v, boolean hasFocus) {
                  onStateFocusChange(v, hasFocus);
               }
            }));
         }
      }

      TextInputLayout zipLayout = this.getZipLayout();
      if (zipLayout != null) {
         EditText editText = zipLayout.getEditText();
         if (editText != null) {
            FieldTextWatcher zipWatcher = new FieldTextWatcher(zipLayout.getId(), this.textChangeListener);
            editText.addTextChangedListener((TextWatcher) zipWatcher);
            Intrinsics.checkNotNullExpressionValue(editText, "it");
            // Only the zip field gets a simulator, so setStateText always taps the zip field after
            // a state is set.
            this.touchSimulator = new OleloAddressForm.TouchSimulator((View) editText);
         }
      }
   }

   /**
    * Listeners are attached here rather than in the constructor, once the framework reports that
    * inflation is finished.
    */
   public void onFinishInflate() {
      super.onFinishInflate();
      this.attachListeners();
   }

   public final boolean isFormValid() {
      return this.formValid;
   }

   public final void clearErrorForId(int fieldId) {
      this.updateValidity();
      TextInputLayout layout = this.getStreetAddressLayout();
      boolean clearStreet = (layout != null ? fieldId == layout.getId() : false) && this.hasStreetAddress;
      if (clearStreet) {
         layout = this.getStreetAddressLayout();
         Intrinsics.checkNotNull(layout);
         layout.setError((CharSequence) null);
      }

      layout = this.getCityLayout();
      boolean clearCity = (layout != null ? fieldId == layout.getId() : false) && this.hasCity;
      if (clearCity) {
         layout = this.getCityLayout();
         Intrinsics.checkNotNull(layout);
         layout.setError((CharSequence) null);
      }

      layout = this.getStateLayout();
      boolean clearState = (layout != null ? fieldId == layout.getId() : false) && this.hasState;
      if (clearState) {
         layout = this.getStateLayout();
         Intrinsics.checkNotNull(layout);
         layout.setError((CharSequence) null);
      }

      layout = this.getZipLayout();
      boolean clearZip = (layout != null ? fieldId == layout.getId() : false) && this.hasZip;
      if (clearZip) {
         layout = this.getZipLayout();
         Intrinsics.checkNotNull(layout);
         layout.setError((CharSequence) null);
      }

      // The listener hears the overall validity after every edit, even when the value has not
      // changed.
      OleloAddressForm.FormStateListener listener = this.formStateListener;
      if (listener != null) {
         listener.onValidityChanged(this.formValid);
      }

   }

   /**
    * Setting the text fires the state watcher, which clears the state error once it has text;
    * then, 100 ms later, the zip field receives a simulated tap with its cursor at the end.
    */
   public final void setStateText(String text) {
      TextInputLayout stateLayout = this.getStateLayout();
      if (stateLayout != null) {
         EditText editText = stateLayout.getEditText();
         if (editText != null) {
            editText.setText(text);
         }
      }

      OleloAddressForm.TouchSimulator simulator = this.touchSimulator;
      if (simulator != null) {
         simulator.scheduleClick();
      }

   }

   /**
    * Null data, or a null property, empties the matching field. Each setText fires that field's
    * watcher, so the FormStateListener is notified once per field written, and the state field is
    * written last.
    */
   public final void setData(AddressData data) {
      CharSequence stateText = null;
      TextInputLayout layout = this.getStreetAddressLayout();
      EditText editText;
      if (layout != null) {
         editText = layout.getEditText();
         if (editText != null) {
            editText.setText(data != null ? data.getStreetAddress() : null);
         }
      }

      layout = this.getStreetAddress2Layout();
      if (layout != null) {
         editText = layout.getEditText();
         if (editText != null) {
            editText.setText(data != null ? data.getOptionalAddressType() : null);
         }
      }

      layout = this.getCityLayout();
      if (layout != null) {
         editText = layout.getEditText();
         if (editText != null) {
            editText.setText(data != null ? data.getCity() : null);
         }
      }

      layout = this.getZipLayout();
      if (layout != null) {
         editText = layout.getEditText();
         if (editText != null) {
            editText.setText(data != null ? data.getZip() : null);
         }
      }

      layout = this.getStateLayout();
      if (layout != null) {
         editText = layout.getEditText();
         if (editText != null) {
            if (data != null) {
               stateText = data.getState();
            }

            editText.setText(stateText);
         }
      }

   }

   /**
    * Replaces any earlier listener; passing null stops validity reports.
    */
   public final void setFormStateListener(OleloAddressForm.FormStateListener formStateListener) {
      this.formStateListener = formStateListener;
   }

   public static final void notifyStateViewClicked(StateViewEventListener stateViewEventListener, View view) {
      Intrinsics.checkNotNullParameter(stateViewEventListener, "$stateViewEventListener");
      stateViewEventListener.onStateViewClicked();
   }

   /**
    * The click listener sits on the state EditText, so it runs from onStateFocusChange's
    * callOnClick as well as from real taps. Calling this again replaces the earlier listener.
    */
   public final void setStateViewListener(StateViewEventListener stateViewEventListener) {
      Intrinsics.checkNotNullParameter(stateViewEventListener, "stateViewEventListener");
      TextInputLayout stateLayout = this.getStateLayout();
      if (stateLayout != null) {
         View editText = stateLayout.getEditText();
         if (editText != null) {
            editText.setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
               public final void onClick(View it) {
                  notifyStateViewClicked(stateViewEventListener, it);
               }
            }));
         }
      }

   }

   public final void showErrors() {
      Resources res;
      TextInputLayout layout;
      this.updateValidity();
      res = this.getResources();
      layout = this.getStreetAddressLayout();
      if (layout != null) {
         String streetError = !this.hasStreetAddress ? res.getString(R.string.error_street_address) : null;
         layout.setError((CharSequence) streetError);
      }

      layout = this.getCityLayout();
      if (layout != null) {
         String cityError = !this.hasCity ? res.getString(R.string.error_city_name) : null;
         layout.setError((CharSequence) cityError);
      }

      layout = this.getStateLayout();
      if (layout != null) {
         String stateError = !this.hasState ? res.getString(R.string.error_state) : null;
         layout.setError((CharSequence) stateError);
      }

      TextInputLayout zipLayout = this.getZipLayout();
      if (zipLayout != null) {
         String zipError = this.hasZip ? null : res.getString(R.string.error_zip_code);
         zipLayout.setError((CharSequence) zipError);
      }
   }

   /**
    * Only onTextChanged forwards anything; the other two callbacks just check their argument. With
    * a null listener, changes are dropped.
    */
   public static final class FieldTextWatcher implements TextWatcher {
      public final int fieldId;
      public final OleloAddressForm.FieldTextWatcher.TextChangeListener listener;

      public FieldTextWatcher(int fieldId, OleloAddressForm.FieldTextWatcher.TextChangeListener listener) {
         this.fieldId = fieldId;
         this.listener = listener;
      }

      public void afterTextChanged(Editable s) {
         Intrinsics.checkNotNullParameter(s, "s");
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         Intrinsics.checkNotNullParameter(s, "s");
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
         Intrinsics.checkNotNullParameter(s, "s");
         OleloAddressForm.FieldTextWatcher.TextChangeListener changeListener = this.listener;
         if (changeListener != null) {
            changeListener.onChange(this.fieldId, s.toString());
         }

      }

      public interface TextChangeListener {
         void onChange(int fieldId, String fieldText);
      }
   }

   public interface StateViewEventListener {
      void onStateViewClicked();
   }

   public interface FormStateListener {
      void onValidityChanged(boolean isValid);
   }

   // Simulates a tap on the view and moves the cursor to the end of its text
   public static final class TouchSimulator {
      public final View view;
      /**
       * Neither metaState nor touchCoordinate is assigned in this class, so taps land at (0, 0)
       * with meta state 0 unless a caller sets them.
       */
      public int metaState;
      public float touchCoordinate;

      public TouchSimulator(View view) {
         Intrinsics.checkNotNullParameter(view, "view");
         this.view = view;
      }

      /**
       * Defers the tap by 100 ms through the view's message queue; nothing here cancels a pending
       * tap, so repeated calls queue repeated taps.
       */
      public final void scheduleClick() {
         this.view.postDelayed((Runnable) (new Runnable() {
            public final void run() {
               dispatchClickWithSelection(TouchSimulator.this.view, TouchSimulator.this);
            }
         }), 100L);
      }

      /**
       * Sends a down and an up event sharing one timestamp and position, which the view handles as
       * a quick tap. The cursor then moves to the end of the text, for example to index 5 for
       * "12345", but only when the view is a TextInputEditText with text.
       */
      public static final void dispatchClickWithSelection(View target, OleloAddressForm.TouchSimulator simulator) {
         Intrinsics.checkNotNullParameter(target, "$this_apply");
         Intrinsics.checkNotNullParameter(simulator, "simulator");
         long downTime = SystemClock.uptimeMillis();
         // ACTION_DOWN followed by ACTION_UP
         target.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, 0, simulator.touchCoordinate, simulator.touchCoordinate, simulator.metaState));
         target.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, 1, simulator.touchCoordinate, simulator.touchCoordinate, simulator.metaState));
         View view = simulator.view;
         if (view instanceof TextInputEditText) {
            CharSequence text = ((TextInputEditText) view).getText();
            if (text != null) {
               ((TextInputEditText) simulator.view).setSelection(text.length());
            }
         }

      }
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
