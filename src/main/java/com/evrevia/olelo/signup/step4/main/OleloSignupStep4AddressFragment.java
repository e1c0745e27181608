/*
 * Flow: Continue runs submitAddress, which sends the form, and any E911 address, to the view
 * model. Results come back through the LiveData observers registered in onCreate. A successful
 * address result saves the form to OnboardingPrefs and notifies the view model. A failed result
 * that carries an address opens a suggestion dialog, and the chosen address returns in
 * onUseAddress. A successful area-code result opens the area-code picker and the picked code is
 * saved. Once verification reports true, the activity creates the signup request. OnboardingPrefs
 * is the store shared by all of these steps.
 */
package com.evrevia.olelo.signup.step4.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.evrevia.olelo.R;
import com.evrevia.olelo.customviews.address.OleloAddressForm;
import com.evrevia.olelo.customviews.address.suggestion.AddressSuggestionDialogFragment;
import com.evrevia.olelo.signup.OleloSignupActivity;
import com.evrevia.olelo.signup.step4.OleloAreaCodePickerDialogFragment;
import com.evrevia.olelo.signup.step4.OleloStatePickerDialogFragment;
import com.evrevia.olelo.signup.step4.e911.OleloSignupE911AddressFragment;

import app.core.AddressData;
import app.core.AddressDataMapper;
import app.core.AddressValidationResult;
import app.core.AnalyticsTracker;
import app.core.BaseSignupStepFragment;
import app.core.DialogUtils;
import app.core.ErrorMessage;
import app.core.InAppSignupApiProvider;
import app.core.Logger;
import app.core.MessageTextKt;
import app.core.OnboardingPrefs;
import app.core.OnboardingScreen;
import common.AppStateTracker;
import app.core.SignupStep4AddressViewModel;
import app.core.SignupStep4AddressViewModelFactory;
import dagger.hilt.android.AndroidEntryPoint;
import kotlin.Unit;

@AndroidEntryPoint(BaseSignupStepFragment.class)
public class OleloSignupStep4AddressFragment
        extends Hilt_OleloSignupStep4AddressFragment
        implements AddressSuggestionDialogFragment.Listener {

    public final OnboardingPrefs onboardingPrefs = OnboardingPrefs.getInstance();

    public TextView greetingView;
    public OleloAddressForm addressForm;
    public MaterialCheckBox useOtherAddressBox;
    public MaterialButton e911EditButton;
    public MaterialButton continueButton;
    public OleloSignupActivity signupActivity;
    /**
     * Separate E911 address; it must be non-null while the "use other address" box is checked for
     * Continue to be enabled.
     */
    public AddressData e911Address;
    /**
     * Set by a successful address or area-code result and cleared when a suggestion or error is
     * shown; it is one of the three conditions in isReadyToSubmit.
     */
    public boolean suggestionAccepted = false;
    /**
     * Set only when the area-code result succeeds and the picker opens.
     */
    public boolean areaCodeRequested = false;
    public SignupStep4AddressViewModel viewModel;

    @javax.inject.Inject
    public AppStateTracker screenNavigator;
    @javax.inject.Inject
    public InAppSignupApiProvider viewModelFactory;

    public static OleloSignupStep4AddressFragment newInstance() {
        return new OleloSignupStep4AddressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is scoped to this fragment, so the same view model, and its pending
        // results, survive a configuration change.
        viewModel = new ViewModelProvider(
                this,
                new SignupStep4AddressViewModelFactory(
                        requireActivity().getApplication(),
                        viewModelFactory.getApi(),
                        OnboardingPrefs.getInstance()
                )
        ).get(SignupStep4AddressViewModel.class);
        viewModel.signupStateLiveData().observe(this, this::onSignupStateChanged);
        viewModel.addressResultLiveData().observe(this, this::handleAddressResult);
        viewModel.areaCodeResultLiveData().observe(this, this::handleAreaCodeResult);
        viewModel.verificationLiveData().observe(this, this::onVerificationDone);
        viewModel.errorLiveData().observe(this, this::showError);
    }

    private void onSignupStateChanged(Unit u) {
        updateSignupState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.olelo_signup_step4_address_fragment,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signupActivity = (OleloSignupActivity) requireActivity();

        greetingView = view.findViewById(R.id.user_greeting);
        addressForm = view.findViewById(R.id.address_form);
        e911EditButton = view.findViewById(R.id.e911_editButton);
        e911EditButton.setOnClickListener(this::onEditE911Clicked);

        useOtherAddressBox = view.findViewById(R.id.use_other_address);
        useOtherAddressBox.setOnCheckedChangeListener(this::onUseDifferentAddressChanged);

        // Continue starts enabled only if all four stored address parts are non-empty; for
        // example, a blank stored zip leaves it disabled until the form reports a valid state.
        boolean contEnabled =
                !TextUtils.isEmpty(onboardingPrefs.getStreetAddress()) &&
                        !TextUtils.isEmpty(onboardingPrefs.getCity()) &&
                        !TextUtils.isEmpty(onboardingPrefs.getState()) &&
                        !TextUtils.isEmpty(onboardingPrefs.getZip());

        continueButton = view.findViewById(R.id.step4_continue);
        continueButton.setEnabled(contEnabled);
        continueButton.setOnClickListener(v -> {
            AnalyticsTracker.INSTANCE.logButtonTap("signup step 4", "continue");
            submitAddress();
        });

        addressForm.setStateViewListener(this::showStatePicker);
        // The form reports its validity here, which hides or shows Continue.
        addressForm.setFormStateListener(this::updateContinueVisibility);

        setupFocusListeners();
    }

    public void populateUi() {
        greetingView.setText(
                getString(
                        R.string.header_user_greeting,
                        onboardingPrefs.getFirstName()
                )
        );

        // The form is filled from prefs, not from the view model, so it shows whatever was last
        // saved.
        addressForm.setData(
                AddressDataMapper.fromPrefs(onboardingPrefs)
        );

        refreshContinueState();
    }

    public final void updateContinueVisibility(boolean formValid) {
        // An invalid form hides the button entirely. A valid one shows it, enabled unless the box
        // is checked without an E911 address: valid + unchecked is enabled, valid + checked + no
        // E911 is disabled.
        continueButton.setVisibility(formValid ? View.VISIBLE : View.GONE);
        continueButton.setEnabled(
                formValid &&
                        (!useOtherAddressBox.isChecked() || e911Address != null)
        );
    }

    public final void onStateSelected(String state) {
        addressForm.setStateText(state);
    }

    public final void handleAddressResult(AddressValidationResult result) {
        signupActivity.dismissProgress();
        // A suggested address takes priority over the entered one for the dialog.
        AddressData suggested = result.getSuggestedAddress();
        AddressData attempted = result.getEnteredAddress();
        AddressData toShow = suggested != null ? suggested : attempted;

        // On success the current form contents, not the suggestion, are written to prefs; progress
        // is shown again because notifyAddressChanged starts the next request.
        if (result.isSuccess()) {
            suggestionAccepted = true;
            AddressData data = addressForm.getFormData();
            onboardingPrefs.setStreetAddress(data.getStreetAddress());
            onboardingPrefs.setOptionalAddressType(data.getOptionalAddressType());
            onboardingPrefs.setCity(data.getCity());
            onboardingPrefs.setState(data.getState());
            onboardingPrefs.setZip(data.getZip());

            signupActivity.showProgressDialog();
            viewModel.notifyAddressChanged();
        } else if (toShow != null) {
            AnalyticsTracker.INSTANCE.logViewShownDetailed(
                    "popup suggested address", null, "signup step 4", null
            );
            suggestionAccepted = false;
            AddressSuggestionDialogFragment.newInstance()
                    .show(toShow, this, requireActivity().getSupportFragmentManager(), "signup step 4");
        } else if (result.getError() != null) {
            suggestionAccepted = false;
            DialogUtils.showMessageDialog(
                    requireActivity(),
                    MessageTextKt.resolveSubtitle(result.getError(), requireContext()),
                    MessageTextKt.resolveText(result.getError(), requireContext())
            );
        }
    }

    public final void handleAreaCodeResult(AddressValidationResult result) {
        signupActivity.dismissProgress();
        if (result.isSuccess()) {
            suggestionAccepted = true;
            areaCodeRequested = true;

            AnalyticsTracker.INSTANCE.logViewShownDetailed(
                    "popup area code", null, "signup step 4", null
            );

            OleloAreaCodePickerDialogFragment dialog =
                    OleloAreaCodePickerDialogFragment.newInstance();

            // The chosen code returns to onAreaCodeSelected; the dialog is shown on the activity's
            // fragment manager, not the child manager.
            dialog.setSelectionListener(this::onAreaCodeSelected);
            dialog.setSourceScreen("signup step 4");
            dialog.show(requireActivity().getSupportFragmentManager(), "OleloAreaCodePickerDialogFragment");
        } else if (result.getError() != null) {
            areaCodeRequested = false;
            DialogUtils.showMessageDialog(
                    requireActivity(),
                    MessageTextKt.resolveSubtitle(result.getError(), requireContext()),
                    MessageTextKt.resolveText(result.getError(), requireContext())
            );
        }
    }
    public final void onAreaCodeSelected(String areaCode) {
        signupActivity.showProgressDialog();
        onboardingPrefs.setAreaCode(areaCode);
        // Saved to prefs first so that saveAreaCode can read it; its result arrives later through
        // verificationLiveData.
        viewModel.saveAreaCode();
    }

    public final void onVerificationDone(Boolean verified) {
        signupActivity.dismissProgress();
        // False only dismisses the progress and the user stays on this step.
        if (verified) {
            signupActivity.createSignupRequest();
        }
    }

    public final void showError(ErrorMessage error) {
        signupActivity.dismissProgress();
        AnalyticsTracker.INSTANCE.logViewShownDetailed(
                "popup error", null, "signup step 4", null
        );

        DialogUtils.showMessageDialog(
                signupActivity,
                MessageTextKt.resolveSubtitle(error, requireContext()),
                MessageTextKt.resolveText(error, requireContext())
        );
    }

    public final void showStatePicker() {
        String state = addressForm.getFormData().getState();
        // The state the form shows wins. The stored state is used only when the form has
        // none.
        String current = TextUtils.isEmpty(state)
                ? onboardingPrefs.getState()
                : state;


        OleloStatePickerDialogFragment dialog =
                OleloStatePickerDialogFragment.newInstance(current);

        dialog.setListener(this::onStateSelected);

        // The picker's choice comes back through onStateSelected into the form.
        showChildDialog(dialog);
    }

    public final void showChildDialog(
            DialogFragment dialog
    ) {
        // The state picker and the E911 sheet both use this tag, so while either is showing, a
        // request to show the other is dropped.
        String TAG = "OleloStatePicker";

        if (getChildFragmentManager().findFragmentByTag(TAG) != null) return;

        dialog.show(getChildFragmentManager(), TAG);
    }

    public final void showE911Dialog() {
        OleloSignupE911AddressFragment dialog =
                OleloSignupE911AddressFragment.Companion.newInstance();

        // The sheet can't be cancelled from outside, so it leaves only through its own onSaved or
        // onClose.
        dialog.setCancelable(false);

        dialog.setListener(
                new OleloSignupE911AddressFragment.Listener() {
                    @Override
                    public void onSaved(AddressData addressData) {
                        setE911Address(addressData);
                    }

                    @Override
                    public void onClose() {
                        // Unchecking fires onUseDifferentAddressChanged with false, which clears
                        // the stored E911 fields and the cached address.
                        useOtherAddressBox.setChecked(false);
                    }
                }
        );

        showChildDialog(dialog);
    }

    public final void setE911Address(
            AddressData addressData
    ) {
        this.e911Address = addressData;

        // Unlike the checkbox handler, this does not look at the box; it enables Continue whenever
        // the form is valid and an address was saved.
        continueButton.setEnabled(
                addressForm.isFormValid() && e911Address != null
        );
    }

    public final void refreshContinueState() {
        String streetAddress = onboardingPrefs.getE911StreetAddress();

        String city = onboardingPrefs.getE911City();

        String state = onboardingPrefs.getE911State();

        String postalCode = onboardingPrefs.getE911Zip();

        // An E911 address counts as stored only when street, city, state and zip are all
        // non-empty; the optional type may be blank.
        boolean hasE911Address =
                !TextUtils.isEmpty(streetAddress) &&
                        !TextUtils.isEmpty(city) &&
                        !TextUtils.isEmpty(state) &&
                        !TextUtils.isEmpty(postalCode);

        if (hasE911Address) {
            e911Address = new AddressData(
                    streetAddress,
                    onboardingPrefs.getE911OptionalAddressType(),
                    city,
                    state,
                    postalCode
            );
        }

        // Setting the box fires the change listener whenever the checked state changes, so by the
        // time it runs, e911Address is already set and the E911 dialog stays closed.
        useOtherAddressBox.setChecked(hasE911Address);

        continueButton.setEnabled(
                addressForm.isFormValid() &&
                        (!useOtherAddressBox.isChecked() || e911Address != null)
        );
    }

    private boolean onFormTouch(View v, MotionEvent event) {
        // Returns the focus request's result; true tells the framework the touch was consumed.
        return requestViewFocus(v);
    }

    private boolean onToolbarTouch(View v, MotionEvent event) {
        return requestViewFocus(v);
    }

    private void onFormFocusChange(View v, boolean hasFocus) {
        // Both gaining and losing focus run validation, so it also runs when the user leaves the
        // form body.
        validateForm();
    }

    private void onToolbarFocusChange(View v, boolean hasFocus) {
        validateForm();
    }

    public final boolean requestViewFocus(View v) {
        return v.requestFocus();
    }

    public final void setupFocusListeners() {
        View formContainer =
                requireView().findViewById(R.id.form_body);

        formContainer.setOnTouchListener(
                (v, event) -> onFormTouch(v, event)
        );

        formContainer.setOnFocusChangeListener(
                (v, hasFocus) -> onFormFocusChange(v, hasFocus)
        );

        View toolbar =
                requireView().findViewById(R.id.toolbar);

        toolbar.setOnTouchListener(
                (v, event) -> onToolbarTouch(v, event)
        );

        toolbar.setOnFocusChangeListener(
                (v, hasFocus) -> onToolbarFocusChange(v, hasFocus)
        );
    }

    public final void validateForm() {
        viewModel.validateForm();
    }

    public final void onEditE911Clicked(View v) {
        AnalyticsTracker.INSTANCE.logButtonTap("signup step 4", "edit E911 address");
        showE911Dialog();
    }

    public final void submitAddress() {
        signupActivity.showProgressDialog();
        // Errors are shown before the validity check so an invalid form marks its fields while
        // progress is dismissed.
        addressForm.showErrors();

        if (!addressForm.isFormValid()) {
            signupActivity.dismissProgress();
            return;
        }

        boolean differentE911Address = useOtherAddressBox.isChecked();
        AddressData addressData = addressForm.getFormData();

        // Three cases: unchecked sends no E911 address; checked with a saved one sends both;
        // checked with none takes submitAddressWithoutSuggestion.
        if (!differentE911Address) {
            viewModel.submitAddress(addressData, null);
        } else if (e911Address != null) {
            viewModel.submitAddress(addressData, e911Address);
        } else {
            viewModel.submitAddressWithoutSuggestion(addressData);
        }
    }

    public final void onUseDifferentAddressChanged(View v, boolean checked) {
        AnalyticsTracker.INSTANCE.logButtonTapWithFlag(
                "signup step 4",
                "use different E911 address",
                null,
                checked
        );

        // The stored flag is the inverse of the box: checked means the E911 address differs.
        onboardingPrefs.setE911SameAddress(!checked);

        e911EditButton.setVisibility(checked ? View.VISIBLE : View.GONE);

        // Unchecking clears both the cached E911 address and every stored E911 field, so
        // refreshContinueState will later find none.
        if (!checked) {
            e911Address = null;
            onboardingPrefs.setE911StreetAddress(null);
            onboardingPrefs.setE911OptionalAddressType(null);
            onboardingPrefs.setE911OptionalAddressNumber(null);
            onboardingPrefs.setE911City(null);
            onboardingPrefs.setE911State(null);
            onboardingPrefs.setE911Zip(null);
        }

        // Checking with no address opens the sheet right away; checking with one already loaded
        // from prefs does not.
        if (e911Address == null && checked) {
            showE911Dialog();
        }

        boolean formValid = addressForm.isFormValid();
        // The same rule as updateContinueVisibility: with the box checked, both a valid form and
        // an E911 address are needed.
        continueButton.setEnabled(
                checked ? formValid && e911Address != null : formValid
        );
    }

    @Override
    public void onUseAddress(AddressData addressData) {
        // A null choice changes nothing. Otherwise prefs are updated first and the form is
        // refilled from them, so both hold the same address before the view model is told.
        if (addressData != null) {
            onboardingPrefs.setStreetAddress(addressData.getStreetAddress());
            onboardingPrefs.setOptionalAddressType(addressData.getOptionalAddressType());
            onboardingPrefs.setCity(addressData.getCity());
            onboardingPrefs.setState(addressData.getState());
            onboardingPrefs.setZip(addressData.getZip());

            addressForm.setData(
                    AddressDataMapper.fromPrefs(onboardingPrefs)
            );

            viewModel.notifyAddressChanged();
        }
    }

    @Override
    public void onContinue() {}

    @Override
    public boolean isReadyToSubmit() {
        // All three must hold: an accepted address, an opened area-code picker and an area code
        // that prefs mark as validated.
        return suggestionAccepted && areaCodeRequested && onboardingPrefs.getAreaCodeValidated();
    }

    @Override
    public void onScreenShown() {
        AnalyticsTracker.INSTANCE.logViewShown("signup step 4");
        screenNavigator.track(OnboardingScreen.INPUT_USER_ADDRESS_SCREEN);
        Logger.i("[UserSignupState] Changed to 'input user address' screen");
    }
}
