/*
 * Shows the account's email, legal name and editable address, and saves address changes through
 * MyAccountViewModel. Two observed streams drive the screen: account loads fill the form and
 * capture a baseline address, and update results offer a suggested address, confirm a save or show
 * an error. Saving is enabled only while a valid form differs from the baseline, and a confirmed
 * save moves the baseline. Other buttons open password change, a state picker, a legal-name note
 * and a deactivation dialog that can call support.
 */
package com.evrevia.olelo.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.R;
import com.evrevia.olelo.changepassword.ChangePasswordActivity;
import com.evrevia.olelo.customviews.address.OleloAddressForm;
import com.evrevia.olelo.customviews.address.suggestion.AddressSuggestionDialogFragment;
import com.evrevia.olelo.progress.OleloAutoDismissDialogFragment;
import com.evrevia.olelo.signup.step4.OleloStatePickerDialogFragment;

import javax.inject.Inject;

import app.core.AccountInfo;
import app.core.AccountState;
import app.core.AddressData;
import app.core.AddressInfo;
import app.core.DialogUtils;
import app.core.Logger;
import app.core.MyAccountViewModel;
import app.core.MyAccountViewModelFactory;
import app.core.SessionManager;
import app.core.UpdateResult;
import o.CallManager;
import org.linphone.fragments.StatusBarModel;

public class MyAccountActivity extends BaseMyAccountActivity {

    public TextView emailView;
    public TextView legalNameView;
    public OleloAddressForm addressForm;
    public MaterialButton saveButton;

    public MyAccountViewModel viewModel;
    public AccountInfo accountData;

    /**
     * Filled by injection before onCreate reads them to build the view model factory.
     */
    @Inject public SessionManager sessionManager;
    @Inject public LoginManager appSettings;

    /**
     * Address the form is compared against to decide whether saving is enabled; null until the
     * first account load.
     */
    public AddressData originalFormData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("%s - %s", getClass().getSimpleName(), hashCode());

        // exitOnBack and bottomBarLocked are MainActivity settings for this screen; onResume
        // separately hides the bottom bar on each return.
        exitOnBack = false;
        bottomBarLocked = true;

        View view = LayoutInflater.from(this).inflate(R.layout.activity_my_account, null, false);
        ((LinearLayout) findViewById(R.id.fragmentContainer)).addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if (isLargeLayout()) {
            findViewById(R.id.fragmentContainer2).setVisibility(View.GONE);
        }

        StatusBarModel.StatusBarModelBuilder builder = new StatusBarModel.StatusBarModelBuilder(getString(R.string.menu_my_account));
        builder.setBackAction(this::finishWithExit);
        onStatusOptionSelected(301, new StatusBarModel(builder));

        // Views must be bound before the observers below can fire and write into them.
        initViews();

        MyAccountViewModelFactory factory = new MyAccountViewModelFactory(getApplication(), sessionManager.getSession(), appSettings);
        // ViewModelProvider returns the existing view model across configuration changes, so the
        // factory's session and settings are only used the first time.
        this.viewModel = new ViewModelProvider(this, factory).get(MyAccountViewModel.class);
        viewModel.getAccountState().observe(this, this::onAccountLoaded);
        viewModel.getUpdateResult().observe(this, this::onAddressResult);
        // Observers are registered before the load starts, so its result reaches onAccountLoaded.
        viewModel.loadAccount();

        // Tapping the legal name label opens an info dialog about changing the legal name, which
        // this screen only displays.
        findViewById(R.id.account_legal_name_label).setOnClickListener(this::onCloseClicked);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideBottomBar();
    }

    public final void initViews() {
        emailView = (TextView) findViewById(R.id.account_email);
        legalNameView = (TextView) findViewById(R.id.account_legal_name);
        addressForm = (OleloAddressForm) findViewById(R.id.account_address_form);
        saveButton = (MaterialButton) findViewById(R.id.btn_account_save);

        addressForm.setFormStateListener(this::onFormStateChanged);
        addressForm.setStateViewListener(this::showStatePicker);
        addressForm.clearHints();

        MaterialButton btnChangePassword = (MaterialButton) findViewById(R.id.btn_account_change_password);
        btnChangePassword.setOnClickListener(this::onChangePasswordClick);

        // Stays disabled until onFormStateChanged sees a valid address that differs from the
        // baseline.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this::onSaveClick);

        MaterialButton btnDeactivate = (MaterialButton) findViewById(R.id.btn_deactivate_account);
        btnDeactivate.setOnClickListener(this::onDeactivateClick);
    }

    /**
     * getAccount and getAddressInfo must not return null here, as their results are dereferenced
     * directly.
     */
    public final void onAccountLoaded(AccountState state) {
        hideLoadingView();
        this.accountData = state.getAccount();
        emailView.setText(accountData.getEmail());
        legalNameView.setText(accountData.getLegalName());
        addressForm.setData(accountData.getAddressInfo().getAddress());
        // Only the first load sets the baseline, so a later reload keeps comparing against the
        // first loaded address until a save moves it.
        if (originalFormData == null) {
            originalFormData = addressForm.getFormData();
        }
    }

    /**
     * An invalid form leaves the button as it was; submitAccountUpdate still validates before
     * sending. Example: after loading 1 Main St, editing it to 2 Main St enables saving, and
     * editing it back disables it because the data equals the baseline again.
     */
    public final void onFormStateChanged(boolean valid) {
        // Saving is only possible once the address differs from the loaded or last saved one
        if (valid && originalFormData != null) {
            saveButton.setEnabled(!originalFormData.equals(addressForm.getFormData()));
        }
    }

    /**
     * Handles a result in order of priority: a suggested address wins over any message, then a
     * message is shown as success or error, and a failure with no message shows the generic error.
     * A success with neither suggestion nor message changes nothing.
     */
    public final void onAddressResult(UpdateResult result) {
        dismissProgressDialog();

        String errorStr = result.getMessage();
        AddressInfo suggestionResult = result.getSuggestedAddress();
        if (suggestionResult != null) {
            AddressSuggestionDialogFragment.Listener addressListener = new AddressSuggestionDialogFragment.Listener() {
                @Override
                public void onUseAddress(AddressData address) {
                    addressForm.setData(address);
                    // The suggestion is written into the form first, so the update sends the
                    // form's data as it now reads.
                    viewModel.updateWithSuggestedAddress(new AddressInfo(addressForm.getFormData(), false));
                }
                @Override
                public void onContinue() {}
            };
            AddressSuggestionDialogFragment dialog = AddressSuggestionDialogFragment.newInstance();
            dialog.show(suggestionResult.getAddress(), addressListener, getSupportFragmentManager(), null);
        } else if (errorStr != null) {
            if (result.isSuccess()) {
                OleloAutoDismissDialogFragment pinDialog = OleloAutoDismissDialogFragment.newInstance(getString(R.string.saved));

                pinDialog.showDialog(getSupportFragmentManager());
                // After a confirmed save the saved address becomes the baseline and the button is
                // disabled again.
                originalFormData = addressForm.getFormData();
                saveButton.setEnabled(false);
            } else {
                DialogUtils.showMessageDialog(this, getString(R.string.generic_error_title), errorStr);
            }
        } else if (!result.isSuccess()) {
            DialogUtils.showMessageDialog(this, null, getString(R.string.generic_error));
        }
    }

    private void onStateSelected(String state) {
        addressForm.setStateText(state);
    }

    public final void showStatePicker() {
        // The picker receives the form's current state, and a pick is written back through
        // onStateSelected.
        OleloStatePickerDialogFragment statePicker = OleloStatePickerDialogFragment.newInstance(addressForm.getFormData().getState());
        statePicker.setListener(this::onStateSelected);
        statePicker.show(getSupportFragmentManager());
    }

    private void onChangePasswordClick(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void onSaveClick(View view) {
        submitAccountUpdate();
    }

    public final void submitAccountUpdate() {
        // showErrors marks invalid fields before the check, so a refused save shows why; nothing
        // is sent and no progress dialog appears.
        if (validateForm()) {
            showProgressDialogWithMessage(getString(R.string.updating));
            // The result arrives through the update observer set in onCreate, which dismisses this
            // progress dialog.
            viewModel.updateAccount(new AddressInfo(addressForm.getFormData(), false));
        }
    }

    public final boolean validateForm() {
        addressForm.showErrors();
        return addressForm.isFormValid();
    }

    private void onDeactivateClick(View view) {
        showDeactivateDialog();
    }

    private void onCloseClicked(View view) {
        DialogUtils.showInfoDialog(this, getString(R.string.hint_legal_name), getString(R.string.info_legal_name_change),
                getString(R.string.got_it), Dialog::dismiss
        );
    }

    public final void showDeactivateDialog() {
        DialogUtils.showDialog(this, getString(R.string.deactivate_account), getString(R.string.deactivate_account_instructions),
                getString(R.string.call_customer_support), getString(R.string.dismiss), true, true,
                this::callCustomerSupport, MyAccountActivity::dismissDialog
        );
    }

    private void callCustomerSupport(AlertDialog dialog1) {
        dialog1.dismiss();
        CallManager.Companion.getInstance().startCall(getString(R.string.customer_support_number), "my account");
    }

    public static void dismissDialog(AlertDialog dialog1) {
        dialog1.dismiss();
    }
}
