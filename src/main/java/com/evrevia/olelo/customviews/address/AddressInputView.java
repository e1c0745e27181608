/*
 * Collects a postal address through a street field, an address-type spinner with its dependent
 * number field, a city field, a state spinner and a ZIP field, and turns them into a
 * PostalAddress. Every constructor runs initViews, which inflates the layout, loads the option
 * arrays and attaches the listeners. setAddress pushes an address into the widgets and getAddress
 * reads them back. Each field validates itself when it loses focus, which also sets the shared
 * userInteracted flag; from then on the street, city, state and ZIP validators show inline errors.
 * State names that arrive through autofill on the hidden HiddenStateEditText child are turned into
 * codes before the state spinner is selected.
 */
package com.evrevia.olelo.customviews.address;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;

import java.util.regex.Pattern;

import androidx.core.content.ContextCompat;
import app.core.Logger;
import app.core.PostalAddress;
import kotlin.Unit;

public class AddressInputView extends LinearLayout{
	public Spinner addressTypeSpinner;
	public Spinner stateSpinner;
	public String[] addressTypes;
	/**
	 * stateCodes and stateNames are parallel arrays: applyStateInput maps the name at index i to
	 * the code at the same index. Index 0 of stateCodes is the spinner's disabled placeholder.
	 */
	public String[] stateCodes;
	public String[] stateNames;
	/**
	 * Stays false until any field loses focus. While it is false, the street, city, state and ZIP
	 * validators still return their result but clear the error instead of showing it.
	 */
	public boolean userInteracted = false;

	public EditText streetAddressField;
	public EditText optionalAddressField;
	public EditText cityField;
	public EditText zipField;
	public TextInputLayout addressLayout;
	public TextInputLayout cityLayout;
	public TextInputLayout zipLayout;

	/**
	 * Constructs the view programmatically without inherited attributes.
	 */
	public AddressInputView(Context context){
		super(context);
		initViews();
	}

	/**
	 * Constructs the view from XML attributes.
	 */
	public AddressInputView(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
	}

	/**
	 * Constructs the view from XML attributes and a default style reference.
	 */
	public AddressInputView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Truncates the ZIP field to five characters, writing the shortened value back, and returns the trimmed value.
	 */
	private String getZipCode(){
		String zipCode = zipField.getText().toString().trim();
		// Longer input is cut and written back to the field, e.g. "12345-6789" becomes "12345", so
		// getAddress and validateZipCode each receive at most five characters.
		if(zipCode != null && zipCode.length() > 5){
			zipCode = zipCode.substring(0, 5);
			zipField.setText(zipCode);
		}
		return zipCode;
	}

	/**
	 * Each focus handler below acts only when focus is lost. It marks the form as touched, then
	 * validates its own field, so the first blur anywhere turns on error display for every field.
	 */
	private void onStreetAddressFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateStreetAddress();
		}
	}

	private void onOptionalAddressFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateOptionalAddress();
		}
	}

	private void onCityFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateCity();
		}
	}

	private void onStateFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateState();
		}
	}

	private void onZipFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateZipCode();
		}
	}

	/**
	 * Receives the state text that HiddenStateEditText forwards from autofill; the Unit return
	 * type matches the Function1 callback it is registered as.
	 */
	private Unit onStateAutofilled(String value){
		applyStateInput(value);
		return null;
	}

	/**
	 * Position 0 in both spinners is the placeholder, so a placeholder selection yields a null
	 * state code and a null address type.
	 */
	public PostalAddress getAddress(){
		String stateCode = null;
		if(stateSpinner.getSelectedItemPosition() > 0){
			stateCode = (String)stateSpinner.getSelectedItem();
		}
		String addressType = null;
		if(addressTypeSpinner.getSelectedItemPosition() > 0){
			addressType = (String)addressTypeSpinner.getSelectedItem();
		}

		// The number text is passed only when an address type is chosen, otherwise null; the last
		// argument is false here. getZipCode may rewrite the ZIP field as a side effect of this
		// read.
		return new PostalAddress(streetAddressField.getText().toString(),
			addressType,
			(addressType == null ? null : optionalAddressField.getText().toString()),
			cityField.getText().toString(),
			stateCode,
			getZipCode(),
			false
			);
	}

	/**
	 * Inflates with attachToRoot true, so the layout's children become children of this
	 * LinearLayout and the findViewById calls below find them. The arrays must be loaded before
	 * the two setup methods, which build their adapters from them.
	 */
	public final void initViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_address_input, this, true);
		setOrientation(LinearLayout.VERTICAL);

		stateCodes = getContext().getResources().getStringArray(R.array.spinner_states);
		stateNames = getContext().getResources().getStringArray(R.array.spinner_states_full);
		// Index 0 of addressTypes means "no type" to getAddress, validateOptionalAddress and the
		// type spinner's listener.
		addressTypes = getContext().getResources().getStringArray(R.array.spinner_address_types);

		addressLayout = (TextInputLayout)findViewById(R.id.input_address_layout);
		cityLayout = (TextInputLayout)findViewById(R.id.input_city_layout);
		zipLayout = (TextInputLayout)findViewById(R.id.input_zip_layout);
		streetAddressField = (EditText)findViewById(R.id.input_street_address);
		optionalAddressField = (EditText)findViewById(R.id.input_optional_address);
		cityField = (EditText)findViewById(R.id.input_city);
		zipField = (EditText)findViewById(R.id.input_zip);
		stateSpinner = (Spinner)findViewById(R.id.spinner_state);
		addressTypeSpinner = (Spinner)findViewById(R.id.spinner_optional_address);

		setupStateSpinner();
		setupAddressTypeSpinner();

		streetAddressField.setOnFocusChangeListener((view, hasFocus) -> onStreetAddressFocusChanged(view, hasFocus));
		optionalAddressField.setOnFocusChangeListener((view, hasFocus) -> onOptionalAddressFocusChanged(view, hasFocus));
		cityField.setOnFocusChangeListener((view, hasFocus) -> onCityFocusChanged(view, hasFocus));
		stateSpinner.setOnFocusChangeListener((view, hasFocus) -> onStateFocusChanged(view, hasFocus));
		zipField.setOnFocusChangeListener((view, hasFocus) -> onZipFocusChanged(view, hasFocus));
	}

	/**
	 * Selecting position 0 clears, disables and hides the number field. Any other type enables and
	 * shows it and validates it at once, so picking a type while the number is empty shows an
	 * error right away.
	 */
	public final void setupAddressTypeSpinner(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
			android.R.layout.simple_spinner_dropdown_item,
			addressTypes);
		addressTypeSpinner.setAdapter(adapter);
		addressTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(pos == 0){
					//not selected
					optionalAddressField.setText("");
					optionalAddressField.setEnabled(false);
					// INVISIBLE rather than GONE keeps the field's space in the layout, so the
					// rest of the form keeps its position.
					optionalAddressField.setVisibility(INVISIBLE);
				}else{
					String value = (String)addressTypeSpinner.getSelectedItem();
					optionalAddressField.setEnabled(true);
					optionalAddressField.setVisibility(VISIBLE);
					validateOptionalAddress();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * The state dropdown lists stateCodes. Its item listener only reads the selection, but
	 * setState saves and restores it around programmatic selection.
	 */
	public final void setupStateSpinner(){
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.olelo_signup_state_spinner, stateCodes) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TextView tv = (TextView) view;
				if(position == 0){
					//disable hint
					tv.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_color));
				}else{
					tv.setTextColor(ContextCompat.getColor(getContext(), R.color.sorenson_black_100percent));
				}
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				// Reporting the placeholder as disabled stops it being picked from the dropdown;
				// getDropDownView greys the same entry.
				return position ==0 ? false : true ;
			}
		};

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(adapter);
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				String value = (String) stateSpinner.getSelectedItem();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The hidden child receives autofilled state values; this lambda sends them through
		// onStateAutofilled to applyStateInput.
		HiddenStateEditText hiddenState = (HiddenStateEditText) this.findViewById(R.id.hidden_input_state);
		hiddenState.setOnAutoFill((value) -> onStateAutofilled(value));
	}

	/**
	 * Converts long-form state names provided by autofill into the abbreviations used by the spinner.
	 */
	public final void applyStateInput(String state){
		if(state == null){
			return;
		}
		// Two-character input is treated as a code and goes straight to setState. Any other text
		// is compared to stateNames ignoring case, and a match at index i becomes stateCodes[i].
		if (state.length() != 2) {
			String stateName = null;
			for(int inx = 0; inx < stateNames.length; ++inx){
				if(stateNames[inx].equalsIgnoreCase(state)){
					stateName = stateCodes[inx];
					break;
				}
			}
			if(stateName == null){
				Logger.log("Unknown state: " + state);
			}
			// An unknown name leaves state null; setState then matches no code, and the spinner
			// keeps its current selection.
			state = stateName;
		}
		setState(state);
	}

	/**
	 * Valid when the trimmed city has at least three characters, e.g. "Ada" passes and " Al "
	 * (trimmed to "Al") fails. Exceptions are logged and sent to Crashlytics instead of being
	 * thrown.
	 */
	public final boolean validateCity(){
		boolean valid = false;
		try{
			String cityName = cityField.getText().toString().trim();
			if (cityName.length() >= 3) {
				valid = true;
			}
			if (!valid && userInteracted) {
				String msg = this.getResources().getString(R.string.error_city_name);
				cityLayout.setError(msg);
			} else {
				cityLayout.setError(null);
			}
		}catch(Exception ex){
			Logger.logException(ex);
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		return valid;
	}

	/**
	 * Fails only when a real address type is chosen and the trimmed number is empty. Unlike the
	 * other validators, it sets the error on the EditText itself and ignores userInteracted. The
	 * message is formatted with the selected type and then lowercased as a whole.
	 */
	public final boolean validateOptionalAddress(){
		boolean valid = false;
		try{
			CharSequence number = this.optionalAddressField.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				number = null;
			}
			if (this.addressTypeSpinner.getSelectedItemPosition() > 0 && number == null) {
				//selected an address type, so they must specify a number
				String categoryName = this.getResources().getString(R.string.error_address_type_number, this.addressTypeSpinner.getSelectedItem());
				categoryName = categoryName.toLowerCase();
				this.optionalAddressField.setError(categoryName);
			}else{
				valid = true;
				this.optionalAddressField.setError(null);
			}
		}catch(Exception ex){
			Logger.logException(ex);
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		return valid;
	}

	/**
	 * The type is applied before the number text. For a null address, setState and
	 * setOptionalAddressType match nothing, so both spinners keep their current selection while
	 * the text fields are cleared.
	 */
	public void setAddress(PostalAddress address){
		if (address != null) {
			this.setStreetAddress(address.getStreetAddress());
			this.setOptionalAddressType(address.getOptionalAddressType());
			this.setOptionalAddress(address.getOptionalAddress());
			this.setCity(address.getCity());
			this.setState(address.getState());
			this.setZipCode(address.getZipCode());
		} else {
			this.setStreetAddress(null);
			this.setOptionalAddressType(null);
			this.setOptionalAddress(null);
			this.setCity(null);
			this.setState(null);
			this.setZipCode(null);
		}
	}

	public void setCity(String city){
		cityField.setText(city);
		cityLayout.setError(null);
	}

	/**
	 * Applies the flag to this container, to each text field and to both spinners.
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		streetAddressField.setEnabled(enable);
		optionalAddressField.setEnabled(enable);
		cityField.setEnabled(enable);
		zipField.setEnabled(enable);
		addressTypeSpinner.setEnabled(enable);
		stateSpinner.setEnabled(enable);
	}

	/**
	 * Accepts a validation listener; the listener is not used.
	 */
	public void setOnFieldValidated(OnFieldValidatedListener listener){
	}

	public void setOptionalAddress(String optionalAddress){
		this.optionalAddressField.setText(optionalAddress);
		this.optionalAddressField.setError(null);
	}

	/**
	 * Selects the type whose label matches ignoring case; a null or unknown label leaves the
	 * selection unchanged. The item listener is detached around setSelection and then put back.
	 */
	public void setOptionalAddressType(String optionalAddressType){
		if (addressTypeSpinner == null) {
			return;
		}
		AdapterView.OnItemSelectedListener listener = addressTypeSpinner.getOnItemSelectedListener();
		addressTypeSpinner.setOnItemSelectedListener(null);
		for(int inx = 0; inx < addressTypes.length; ++inx){
			if(addressTypes[inx].equalsIgnoreCase(optionalAddressType)){
				addressTypeSpinner.setSelection(inx);
				break;
			}
		}
		addressTypeSpinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Same pattern as setOptionalAddressType: a case-insensitive code match selects that index,
	 * while null or an unknown code changes nothing.
	 */
	public void setState(String state){
		if (stateSpinner == null) {
			return;
		}
		AdapterView.OnItemSelectedListener listener = this.stateSpinner.getOnItemSelectedListener();
		this.stateSpinner.setOnItemSelectedListener(null);
		for(int inx = 0; inx < stateCodes.length; ++inx){
			if(stateCodes[inx].equalsIgnoreCase(state)){
				this.stateSpinner.setSelection(inx);
				break;
			}
		}
		this.stateSpinner.setOnItemSelectedListener(listener);
	}

	public void setStreetAddress(String streetAddress){
		streetAddressField.setText(streetAddress);
		addressLayout.setError(null);
	}

	public void setZipCode(String zipCode){
		zipField.setText(zipCode);
		zipLayout.setError(null);
	}

	/**
	 * Valid only when a position above the placeholder is selected. The error goes on the
	 * spinner's selected TextView; if there is no selected view yet, the resulting exception is
	 * caught and logged and the computed result is still returned.
	 */
	public final boolean validateState(){
		boolean valid = false;
		try{
			TextView errorText = (TextView)stateSpinner.getSelectedView();
			if (stateSpinner.getSelectedItemPosition() > 0) {
				valid = true;
			}
			if (!valid && userInteracted) {
				String msg = this.getResources().getString(R.string.error_state);
				errorText.setError(msg);
			} else {
				errorText.setError(null);
				String value = (String) stateSpinner.getSelectedItem();
			}
		}catch(Exception ex){
			Logger.logException(ex);
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		return valid;
	}

	/**
	 * The trimmed text must start with a digit from 1 to 9 and contain a space; String.matches
	 * anchors the whole string, so ".*" covers the rest. For example, "12 Main St" passes, while
	 * "Main St" and "0 Elm" fail.
	 */
	public final boolean validateStreetAddress(){
		boolean valid = false;
		try{
			String street = streetAddressField.getText().toString().trim();
			if (street.matches("([1-9]).*") && street.contains(" ")) {
				valid = true;
			}
			if (!valid && userInteracted) {
				String msg = this.getResources().getString(R.string.error_street_address);
				addressLayout.setError(msg);
			} else {
				addressLayout.setError(null);
			}
		}catch(Exception ex){
			Logger.logException(ex);
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		return valid;
	}

	/**
	 * Checks the value from getZipCode, at most five characters, against five digits with an
	 * optional "-dddd" suffix; "12345" passes and "1234" fails.
	 */
	public final boolean validateZipCode(){
		boolean valid = false;
		try{
			String zipCode = this.getZipCode();
			valid = Pattern.compile("\\d{5}(-\\d{4})?").matcher(zipCode).matches();
			if (!valid && userInteracted) {
				String msg = this.getResources().getString(R.string.error_zip_code);
				zipLayout.setError(msg);
			} else {
				zipLayout.setError(null);
			}
		}catch(Exception ex){
			Logger.logException(ex);
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		return valid;
	}

	/**
	 * Type accepted by setOnFieldValidated; it declares no methods.
	 */
	public interface OnFieldValidatedListener{

	}
}
