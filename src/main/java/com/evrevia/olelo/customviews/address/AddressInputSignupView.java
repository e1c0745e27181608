package com.evrevia.olelo.customviews.address;

import android.content.Context;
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
import app.core.SignupAddress;
import kotlin.Unit;

/**
 * Compound view that groups street address, city, state and ZIP fields for signup forms.
 */
public class AddressInputSignupView extends LinearLayout{
	/**
	 * The spinner's entries are stateCodes, with position 0 a placeholder hint; every position
	 * check below treats 0 as no state chosen.
	 */
	public Spinner stateSpinner;
	/**
	 * stateCodes and stateNames are index-aligned: applyStateInput maps stateNames[i] to
	 * stateCodes[i].
	 */
	public String[] stateCodes;
	public String[] stateNames;

	/**
	 * Stays false until some field first loses focus, so validation before then returns a result
	 * without showing inline errors. Nothing here sets it back to false.
	 */
	public boolean userInteracted = false;

	public EditText streetAddressField;
	public EditText optionalAddressField;
	public EditText cityField;
	public EditText zipField;
	public TextInputLayout addressLayout;
	public TextInputLayout optionalAddressLayout;
	public TextInputLayout cityLayout;
	public TextInputLayout zipLayout;

	/**
	 * Constructs the view programmatically without inherited attributes.
	 */
	public AddressInputSignupView(Context context){
		super(context);
		initViews();
	}

	/**
	 * Constructs the view from XML attributes.
	 */
	public AddressInputSignupView(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
	}

	/**
	 * Constructs the view from XML attributes and a default style reference.
	 */
	public AddressInputSignupView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Truncates the ZIP field to five characters, writing the shortened value back, and returns the trimmed value.
	 */
	private String getZipCode(){
		String zipCode = zipField.getText().toString().trim();
		// Validation calls this too, so validating rewrites the field. For example, "841011234"
		// becomes "84101", and so does "84101-1234".
		if(zipCode != null && zipCode.length() > 5){
			zipCode = zipCode.substring(0, 5);
			zipField.setText(zipCode);
		}
		return zipCode;
	}

	/**
	 * Validates the street address once the field loses focus.
	 */
	private void onStreetAddressFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			// The flag is set before validating so that the first blur can already show an error.
			userInteracted = true;
			validateStreetAddress();
		}
	}

	/**
	 * Validates the optional address once the field loses focus.
	 */
	private void onOptionalAddressFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateOptionalAddress();
		}
	}

	/**
	 * Validates the city once the field loses focus.
	 */
	private void onCityFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateCity();
		}
	}

	/**
	 * Validates the state selection once the spinner loses focus.
	 */
	private void onStateFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateState();
		}
	}

	/**
	 * Validates the ZIP code once the field loses focus.
	 */
	private void onZipFocusChanged(View view, boolean hasFocus){
		if(!hasFocus){
			userInteracted = true;
			validateZipCode();
		}
	}

	/**
	 * Applies autofill content routed from the child autofill helper.
	 */
	private Unit onStateAutofilled(String value){
		applyStateInput(value);
		return null;
	}

	/**
	 * Returns the user-entered signup address as a SignupAddress instance.
	 */
	public SignupAddress getAddress(){
		String stateCode = null;
		// Position 0 is the hint, which would otherwise be returned as a state code.
		if(stateSpinner.getSelectedItemPosition() > 0){
			stateCode = (String)stateSpinner.getSelectedItem();
		}

		// A blank optional line is passed on as null, while street and city go out untrimmed.
		String optionalAddress = optionalAddressField.getText().toString().trim();
		if(optionalAddress.isEmpty()){
			optionalAddress = null;
		}

		// State goes out as an empty string, not null, when only the hint is selected. The ZIP
		// passes through getZipCode, which may shorten the field itself.
		return new SignupAddress(streetAddressField.getText().toString(),
			optionalAddress,
			cityField.getText().toString(),
			(stateCode == null ? "" : stateCode),
			getZipCode());
	}

	/**
	 * Inflates child widgets, resolves resource-backed options, and wires interaction listeners.
	 */
	public final void initViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating into this view must come before the findViewById calls, which only see the
		// inflated children.
		inflater.inflate(R.layout.view_address_input_signup, this, true);
		setOrientation(LinearLayout.VERTICAL);

		// Both arrays must be loaded before setupStateSpinner, whose adapter is built over
		// stateCodes.
		stateCodes = getContext().getResources().getStringArray(R.array.spinner_states);
		stateNames = getContext().getResources().getStringArray(R.array.spinner_states_full);

		addressLayout = (TextInputLayout)findViewById(R.id.input_address_layout);
		optionalAddressLayout = (TextInputLayout)findViewById(R.id.input_optional_address_layout);
		cityLayout = (TextInputLayout)findViewById(R.id.input_city_layout);
		zipLayout = (TextInputLayout)findViewById(R.id.input_zip_layout);
		streetAddressField = (EditText)findViewById(R.id.input_street_address);
		optionalAddressField = (EditText)findViewById(R.id.input_optional_address);
		cityField = (EditText)findViewById(R.id.input_city);
		zipField = (EditText)findViewById(R.id.input_zip);
		stateSpinner = (Spinner)findViewById(R.id.spinner_state);

		setupStateSpinner();

		streetAddressField.setOnFocusChangeListener((view, hasFocus) -> onStreetAddressFocusChanged(view, hasFocus));
		optionalAddressField.setOnFocusChangeListener((view, hasFocus) -> onOptionalAddressFocusChanged(view, hasFocus));
		cityField.setOnFocusChangeListener((view, hasFocus) -> onCityFocusChanged(view, hasFocus));
		stateSpinner.setOnFocusChangeListener((view, hasFocus) -> onStateFocusChanged(view, hasFocus));
		zipField.setOnFocusChangeListener((view, hasFocus) -> onZipFocusChanged(view, hasFocus));
	}

	/**
	 * Configures the state dropdown and the autofill bridge used to translate full state names to abbreviations.
	 */
	public final void setupStateSpinner(){
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.olelo_signup_state_spinner, stateCodes) {
			/**
			 * Returns the dropdown view while applying resource-appropriate text color.
			 */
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

			/**
			 * Disables the placeholder option so users must select an actual state.
			 */
			@Override
			public boolean isEnabled(int position) {
				// This only blocks picking the hint from the dropdown; the spinner still starts on
				// position 0.
				return position != 0;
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

		// The layout must contain this hidden field, because autofill of the state arrives through
		// it rather than through the spinner.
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
		// A two-character value is taken as a code and passed to setState as is. Anything else is
		// looked up by full name, ignoring case.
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
			// An unknown name becomes null here. setState then matches nothing, so the current
			// selection stays.
			state = stateName;
		}
		setState(state);
	}

	/**
	 * Validates that the city field contains at least three characters and surfaces an inline error if needed.
	 */
	public final boolean validateCity(){
		boolean valid = false;
		try{
			String cityName = cityField.getText().toString().trim();
			// The length is counted after trimming, so "  Ab " counts as 2 and fails.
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
	 * The optional address line has no validation rules and is always valid.
	 */
	public final boolean validateOptionalAddress(){
		return true;
	}

	/**
	 * Replaces the currently selected address content with the supplied signup address object.
	 */
	public void setAddress(SignupAddress address){
		if (address != null) {
			this.setStreetAddress(address.getStreetAddress());
			this.setOptionalAddress(address.getOptionalAddress());
			this.setCity(address.getCity());
			this.setState(address.getState());
			this.setZipCode(address.getZipCode());
		} else {
			// Null clears the text fields. setState(null) matches no code, so the state selection
			// is left as it was.
			this.setStreetAddress(null);
			this.setOptionalAddress(null);
			this.setOptionalAddress(null);
			this.setCity(null);
			this.setState(null);
			this.setZipCode(null);
		}
	}

	/**
	 * Updates the city input value and clears any existing validation error.
	 */
	public void setCity(String city){
		cityField.setText(city);
		cityLayout.setError(null);
	}

	/**
	 * Propagates the enabled state to every child input so the signup form can block editing uniformly.
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		streetAddressField.setEnabled(enable);
		optionalAddressField.setEnabled(enable);
		cityField.setEnabled(enable);
		zipField.setEnabled(enable);
		stateSpinner.setEnabled(enable);
	}

	/**
	 * Accepts a validation listener; the listener is not used.
	 */
	public void setOnFieldValidated(OnFieldValidatedListener listener){
	}

	/**
	 * Updates the optional secondary address text and clears any stale validation error state.
	 */
	public void setOptionalAddress(String optionalAddress){
		this.optionalAddressField.setText(optionalAddress);
		this.optionalAddressLayout.setError(null);
	}

	/**
	 * Selects the spinner entry that matches the supplied two-letter state abbreviation.
	 */
	public void setState(String state){
		if (stateSpinner == null) {
			return;
		}
		AdapterView.OnItemSelectedListener listener = stateSpinner.getOnItemSelectedListener();
		// The selection listener is detached while selecting and restored afterwards, even when no
		// code matches and the selection stays unchanged. Matching ignores case, so "ab" selects
		// the same entry as "AB".
		stateSpinner.setOnItemSelectedListener(null);
		for(int inx = 0; inx < stateCodes.length; ++inx){
			if(stateCodes[inx].equalsIgnoreCase(state)){
				stateSpinner.setSelection(inx);
				break;
			}
		}
		stateSpinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Updates the primary street-address input value and clears any current validation error state.
	 */
	public void setStreetAddress(String streetAddress){
		streetAddressField.setText(streetAddress);
		addressLayout.setError(null);
	}

	/**
	 * Updates the ZIP-code input value and clears any current validation error state.
	 */
	public void setZipCode(String zipCode){
		zipField.setText(zipCode);
		zipLayout.setError(null);
	}

	/**
	 * Validates that a non-placeholder state has been selected and surfaces an inline error if needed.
	 */
	public final boolean validateState(){
		boolean valid = false;
		try{
			// The spinner has no TextInputLayout, so the error is placed on the selected item's
			// TextView.
			TextView errorText = (TextView)stateSpinner.getSelectedView();
			// Validity is decided before errorText is used. If getSelectedView gives null, the
			// resulting exception is caught and the correct flag is still returned.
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
	 * Validates that the street address starts with a non-zero digit and contains a space.
	 */
	public final boolean validateStreetAddress(){
		boolean valid = false;
		try{
			String street = streetAddressField.getText().toString().trim();
			// matches() must cover the whole string: the first character must be 1-9 and a space
			// must appear somewhere. "123 Main St" passes, while "0 Main St" and "123Main" fail.
			// Trimming means a trailing space alone does not count.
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
	 * Validates that the ZIP-code field contains a five-digit U.S. ZIP or ZIP+4 value.
	 */
	public final boolean validateZipCode(){
		boolean valid = false;
		try{
			String zipCode = this.getZipCode();
			// getZipCode runs first and cuts the field to five characters, so this pattern sees at
			// most five. "1234" fails, while "12345" and "12345-6789" (cut to "12345") pass.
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

	public interface OnFieldValidatedListener{

	}
}
